// Stand-in for Autobahn Android's WebSocketHandler: the events of one WebSocket connection.
package de.tavendo.autobahn;

/**
 * Override the events you need; WebSocketConnection calls them on the main thread.
 */
public class WebSocketHandler {

    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    /**
     * Called once per connect(), also when the connection could not be opened.
     */
    public void onClose(int code, String reason) {
    }
}
