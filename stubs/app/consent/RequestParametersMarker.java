// Stand-in for the consent SDK's constructor marker of ConsentRequestParameters: only its type is used.
package app.consent;

final class RequestParametersMarker {
}
