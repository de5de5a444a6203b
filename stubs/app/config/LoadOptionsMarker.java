// Stand-in for the ads SDK's constructor marker of LoadOptions: only its type is used.
package app.config;

final class LoadOptionsMarker {
}
