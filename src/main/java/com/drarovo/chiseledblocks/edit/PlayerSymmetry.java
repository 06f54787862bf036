package com.drarovo.chiseledblocks.edit;

import com.drarovo.chiseledblocks.core.edit.Symmetry;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

/** The symmetry mode players edit with: kept per player on the server, and once for the local player on the client. */
public final class PlayerSymmetry {
	/**
	 * Weak keys let a player's entry go once the Player object is otherwise unreferenced; every
	 * access locks the map, as WeakHashMap is not thread-safe.
	 */
	private static final Map<Player, Symmetry> SERVER = new WeakHashMap<>();
	/**
	 * Volatile so a mode set on one thread is seen at once by reads on another.
	 */
	private static volatile Symmetry client = Symmetry.NONE;

	private PlayerSymmetry() {
	}

	/** The active mode: the local setting on the client, the stored mode (none by default) on the server. */
	public static Symmetry of(Player player) {
		if (player.level().isClientSide) return client;
		synchronized (SERVER) {
			return SERVER.getOrDefault(player, Symmetry.NONE);
		}
	}

	/** Stores a player's mode on the server. */
	public static void setOnServer(Player player, Symmetry symmetry) {
		synchronized (SERVER) {
			SERVER.put(player, symmetry);
		}
	}

	public static Symmetry client() {
		return client;
	}

	/** Sets the local player's mode. */
	public static void setOnClient(Symmetry symmetry) {
		client = symmetry;
	}
}
