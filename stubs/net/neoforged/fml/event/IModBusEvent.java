// Stand-in for NeoForge (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.neoforged.fml.event;

/** Marker: events of this type are posted on a mod's own bus, not on NeoForge.EVENT_BUS. */
public interface IModBusEvent {}
