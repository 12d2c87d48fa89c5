package transport;

/**
 * An MO message: from the phone's number to a short code, with its text.
 */
public final class MoMessage {
    /**
     * Kept only for toString; the transports send just the destination and the text.
     */
    private String originatingAddress;
    private String destinationAddress;
    private String message;

    public MoMessage(String originatingAddress, String destinationAddress, String message) {
        this.originatingAddress = originatingAddress;
        this.destinationAddress = destinationAddress;
        this.message = message;
    }

    public String getOriginatingAddress() {
        return originatingAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Such as "5550100 -> 12345: PAY 1".
        return originatingAddress + " -> " + destinationAddress + ": " + message;
    }
}
