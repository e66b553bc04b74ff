// Stand-in for Minecraft's ClientPacketListener: prints the chat that would go to the server.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    public void sendChat(String message) { System.out.println("[server] " + message); }
}
