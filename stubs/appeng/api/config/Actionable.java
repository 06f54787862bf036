// Stand-in for Applied Energistics 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package appeng.api.config;

// MODULATE changes the storage, SIMULATE only reports what would happen.
public enum Actionable {
    MODULATE, SIMULATE
}
