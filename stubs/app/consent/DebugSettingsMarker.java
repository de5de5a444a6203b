// Stand-in for the consent SDK's constructor marker of DebugSettings: only its type is used.
package app.consent;

final class DebugSettingsMarker {
}
