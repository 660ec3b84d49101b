package app.webbridge;

/**
 * JS bridge API, registered under its name.
 *
 */
public interface BridgeHandler {
    /**
     * The registry key; an empty name makes register skip the handler.
     */
    String getName();
}
