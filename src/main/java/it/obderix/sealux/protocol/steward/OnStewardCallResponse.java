package it.obderix.sealux.protocol.steward;

/**
 * The OnStewardCallResponse interface defines the handler for
 * receiving the response from StewardCall
 */
public interface OnStewardCallResponse {
    /**
     * onCallResponse
     *
     * @param call the response when someone is calling
     */
    void onCallResponse(String call);
}
