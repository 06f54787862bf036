/*
 * Walks a ClientPlaytest through permission-gated access to the admin panel on a dedicated server.
 * joinWhenReady polls the game port on a background thread and posts the connection to the client
 * thread; script then declares steps that each pair an action with a check. Permission changes go
 * through console, which sends lp and op commands over the Source RCON protocol and notes the
 * reply. The steps depend on their order: Dev starts as operator, loses the teleport and perf
 * nodes, then the panel node, then operator status, then regains panel and teleport through a
 * staff group, and the last step restores operator status.
 */
package com.drarovo.chiseledblocks.client.playtest;

import com.drarovo.chiseledblocks.ChiseledBlocks;
import com.drarovo.chiseledblocks.client.admin.AdminClient;
import com.drarovo.chiseledblocks.client.admin.AdminScreen;
import com.drarovo.chiseledblocks.network.AdminPayloads;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.lwjgl.glfw.GLFW;

/**
 Playtest scenario for permission-gated access to the admin panel.

 The client joins a dedicated test server and changes permissions through the server's
 RCON console, then checks whether the panel opens and with which tools.
 */
final class PermsPlaytest {

    /** Port of the permission test server. */
    private static final int SERVER_PORT = 25599;
    /**
     * The RCON port sits one below the game port; rcon() logs in here with RCON_PASSWORD on every
     * call.
     */
    private static final int RCON_PORT = 25598;
    private static final String RCON_PASSWORD = "rcon-password-placeholder";
    /**
     * Resolved against the working directory, pointing into a sibling run-perms-server folder;
     * serverLogMentions reads the whole file on each call.
     */
    private static final Path SERVER_LOG = Path.of("..", "run-perms-server", "logs", "latest.log");

    /** The block the carved block is placed on. */
    private static final BlockPos GROUND = new BlockPos(0, -61, 3);
    /**
     * Placing against GROUND's top face puts the carved block here, which is where the placement
     * check looks.
     */
    private static final BlockPos CHISELED = GROUND.above();

    private PermsPlaytest() {}

    /**
     * Returns at once; the connection starts later, and only after something accepts on
     * SERVER_PORT.
     */
    static void joinWhenReady(Screen parent) {
        Thread waiter = new Thread(() -> {
            // Up to 600 probes, each with a 500 ms connect timeout plus a 1 s sleep after failure,
            // so roughly 10 to 15 minutes pass before the error is logged.
            for (int attempt = 0; attempt < 600; attempt++) {
                try (var socket = new java.net.Socket()) {
                    // Probe the port first and connect only once the server listens.
                    socket.connect(new InetSocketAddress("127.0.0.1", SERVER_PORT), 500);
                    // ConnectScreen must be started on the game thread, hence Minecraft.execute;
                    // the probe socket closes when the try block exits, before that task runs.
                    Minecraft.getInstance().execute(() -> ConnectScreen.startConnecting(parent,
                            Minecraft.getInstance(), ServerAddress.parseString("127.0.0.1:" + SERVER_PORT),
                            new ServerData("Chiseled Blocks permission test", "127.0.0.1:" + SERVER_PORT,
                                    ServerData.Type.OTHER), false, null));
                    return;
                } catch (IOException notYet) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait quietly, without logging the error below.
                        return;
                    }
                }
            }
            ChiseledBlocks.LOGGER.error(
                    "[playtest] the permission test server never answered on port {}", SERVER_PORT);
        }, "Chiseled Blocks playtest server wait");
        // As a daemon, a still-waiting thread does not keep the JVM alive after the game quits.
        waiter.setDaemon(true);
        waiter.start();
    }

    /** Run one command through the server's RCON and return what it said. */
    static String rcon(String command) {
        try (var socket = new Socket("127.0.0.1", RCON_PORT)) {
            // A silent server raises a timeout after 10 s, which as an IOException comes back as
            // "rcon failed: ..." text, so rcon never throws.
            socket.setSoTimeout(10_000);
            var out = socket.getOutputStream();
            var in = new DataInputStream(socket.getInputStream());
            // Packet type 3 is the RCON login; the server answers with id -1 when the password is
            // refused.
            send(out, 1, 3, RCON_PASSWORD);
            if (readPacket(in).id() == -1) {
                return "rcon login refused";
            }
            // Type 2 runs a command; only the first response packet is read and returned.
            send(out, 2, 2, command);
            return readPacket(in).body();
        } catch (IOException e) {
            return "rcon failed: " + e;
        }
    }

    /**
     * One RCON response: the request id it echoes and its text; the type field is read and
     * dropped.
     */
    private record Packet(int id, String body) {}

    private static void send(OutputStream out, int id, int type, String body) throws IOException {
        var text = body.getBytes(StandardCharsets.UTF_8);
        // Little-endian layout: length, id, type, body, two null bytes; the length counts
        // everything after itself, so a 4-byte body "list" gives length 14 and 18 bytes on the
        // wire.
        var buffer = ByteBuffer.allocate(14 + text.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(10 + text.length).putInt(id).putInt(type).put(text).put((byte) 0).put((byte) 0);
        out.write(buffer.array());
        out.flush();
    }

    private static Packet readPacket(InputStream in) throws IOException {
        // {@code read} alone may deliver only part of what is there; these are exact-length reads.
        byte[] header = new DataInputStream(in).readNBytes(4);
        // The leading 4-byte length tells how many bytes follow, id and type included.
        int length = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] rest = new DataInputStream(in).readNBytes(length);
        var buffer = ByteBuffer.wrap(rest).order(ByteOrder.LITTLE_ENDIAN);
        int id = buffer.getInt();
        // Skips the type field. A length of 10 means an empty body, and Math.max keeps a shorter
        // length from giving a negative count.
        buffer.getInt();
        // Everything after id and type but the two trailing null bytes is the response text.
        return new Packet(id, new String(rest, 8, Math.max(0, length - 10), StandardCharsets.UTF_8));
    }

    /** Run a console command and note what it answered. */
    private static void console(ClientPlaytest p, String command) {
        // Failures and refused logins arrive as reply text, so they land in the note instead of
        // stopping the script.
        p.note("console> " + command + " -> " + rcon(command).trim());
    }

    /** Is the panel up right now? */
    private static boolean onScreen() {
        return Minecraft.getInstance().screen instanceof AdminScreen;
    }

    /** Whether the server's log contains the text. */
    private static boolean serverLogMentions(String text) {
        // Any read failure, such as the log not existing yet, counts as not mentioned.
        try {
            return java.nio.file.Files.readString(SERVER_LOG).contains(text);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Steps that only send console commands check nothing, so whether a change took effect shows
     * only in the following step's check.
     */
    static void script(ClientPlaytest p) {
        // The empty action only observes the connection joinWhenReady started.
        p.step("joined the dedicated server as Dev", () -> {}, 1,
                () -> p.that("connected", Minecraft.getInstance().getCurrentServer() != null));
        // Confirms from the server log that the permission handler came up before later steps rely
        // on lp commands.
        p.step("LuckPerms handles permissions on the server", () -> {}, 1,
                () -> p.that("server log names the LuckPerms handler",
                        serverLogMentions("Successfully initialized permission handler luckperms:")));

        // Starts from a fixed spot with an emptied inventory holding only the carved oak planks,
        // so hotbar slot 0 holds it in the next step.
        p.step("set up", () -> {
            p.keepFlying = true;
            // Face the ground in front.
            p.command("tp @s 0.5 -60 0.5 0 30");
            p.command("clear @s");
            p.command("give @s chiseledblocks:chiseled/oak_planks");
        }, 30, () -> p.at(0.5, -60, 0.5));
        // Clicks GROUND's top face, so the new grid is expected at CHISELED.
        p.step("place a carved block", () -> {
            p.hotbar(0);
            p.lookAtFace(GROUND, Direction.UP);
            p.use();
        }, 20, () -> p.that("carved block placed", p.gridAt(CHISELED) != null));

        // While Dev is still an operator
        p.step("an operator opens the panel with /chiseledblocks", () -> p.command("chiseledblocks"), 20,
                () -> p.that("open with every tool",
                        onScreen() && AdminClient.canTeleport() && AdminClient.canProfile()));
        // The block placed earlier gives the search a first result, "tp.search.0"; the cast relies
        // on the previous step leaving AdminScreen open.
        p.shot("the search lists the carved block with its TP button", () -> {}, 10, () -> p.that("TP button shown",
                ((AdminScreen) Minecraft.getInstance().screen).locate("tp.search.0") != null), "perms_full");
        p.step("close it", () -> p.tap(GLFW.GLFW_KEY_ESCAPE), 5, () -> p.that("closed", !onScreen()));

        // Runs while Dev is still operator, so the explicit false values must override what
        // operator status would grant.
        p.step("deny chiseledblocks.panel.teleport and chiseledblocks.panel.perf", () -> {
            console(p, "lp user Dev permission set chiseledblocks.panel.teleport false");
            console(p, "lp user Dev permission set chiseledblocks.panel.perf false");
        }, 40, () -> true);
        // Reopens the panel and expects the tab and button tied to the denied nodes to be absent;
        // both flags go into the message so a failure shows them.
        p.shot("the panel opens without TP buttons or Performance tab", () -> p.command("chiseledblocks"), 20,
                () -> {
                    if (!(Minecraft.getInstance().screen instanceof AdminScreen screen)) {
                        return p.that("panel not open", false);
                    }
                    return p.that("teleport " + AdminClient.canTeleport() + ", profile " + AdminClient.canProfile(),
                            !AdminClient.canTeleport() && !AdminClient.canProfile()
                                    && screen.locate("tab.perf") == null
                                    && screen.locate("tp.search.0") == null);
                }, "perms_limited");
        // Escape closes the panel, then a teleport to 30,-60,30 is sent directly, bypassing the
        // hidden button; the check passes only while the player stays at the set-up spot.
        p.step("a teleport request is refused by the server anyway", () -> {
            p.tap(GLFW.GLFW_KEY_ESCAPE);
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new AdminPayloads.Teleport(
                    Minecraft.getInstance().level.dimension().location(), new BlockPos(30, -60, 30)));
        }, 20, () -> p.at(0.5, -60, 0.5));

        // Denies the panel node itself, so the next two steps expect neither the command nor the
        // open request to show the panel.
        p.step("deny chiseledblocks.panel", () -> console(p, "lp user Dev permission set chiseledblocks.panel false"),
                40, () -> true);
        p.step("/chiseledblocks no longer opens the panel", () -> p.command("chiseledblocks"), 20,
                () -> p.that("not open", !onScreen()));
        // Now ask the server to open the panel directly, as the panel key does
        p.step("nor the panel key",
                () -> net.neoforged.neoforge.network.PacketDistributor.sendToServer(new AdminPayloads.RequestOpen()), 20,
                () -> p.that("not open", !onScreen()));

        // Remove server operator rights
        p.step("remove Dev's operator rights and unset the denials", () -> {
            console(p, "deop Dev");
            console(p, "lp user Dev permission unset chiseledblocks.panel");
            console(p, "lp user Dev permission unset chiseledblocks.panel.teleport");
            console(p, "lp user Dev permission unset chiseledblocks.panel.perf");
        }, 40, () -> true);
        p.step("a plain player cannot open the panel", () -> p.command("chiseledblocks"), 20,
                () -> p.that("not open", !onScreen()));

        // Grant panel access to a staff group
        p.step("grant chiseledblocks.panel and teleport to a staff group", () -> {
            console(p, "lp creategroup staff");
            console(p, "lp group staff permission set chiseledblocks.panel true");
            console(p, "lp group staff permission set chiseledblocks.panel.teleport true");
            console(p, "lp user Dev parent add staff");
        }, 40, () -> true);
        p.shot("the staff member opens the panel, with TP but no profiling",
                () -> p.command("chiseledblocks"), 20,
                () -> p.that("open, teleport " + AdminClient.canTeleport() + ", profile " + AdminClient.canProfile(),
                        onScreen() && AdminClient.canTeleport() && !AdminClient.canProfile()), "perms_staff");
        // Removes the group and re-ops Dev, returning the server to the state the script's first
        // steps assume.
        p.step("close and clean up", () -> {
            p.tap(GLFW.GLFW_KEY_ESCAPE);
            console(p, "lp user Dev parent remove staff");
            console(p, "lp deletegroup staff");
            console(p, "op Dev"); // restore operator rights
        }, 20, () -> p.that("closed", !onScreen()));
    }
}
