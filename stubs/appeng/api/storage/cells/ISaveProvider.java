// Stand-in for Applied Energistics 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package appeng.api.storage.cells;

// The holder of a cell (drive, chest) that saves the cell when its contents change.
public interface ISaveProvider {
    void saveChanges();
}
