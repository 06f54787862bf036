// Stand-in for Applied Energistics 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package appeng.api.networking.security;

// Who performs a storage operation; empty() is nobody in particular.
public interface IActionSource {
    static IActionSource empty() {
        return new IActionSource() {
        };
    }
}
