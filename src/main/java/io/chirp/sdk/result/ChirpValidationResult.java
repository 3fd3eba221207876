package io.chirp.sdk.result;

/**
 * The result for identifier/message validation done by Chirp
 */
public enum ChirpValidationResult {

    /**
     * The message is valid.
     */
    OK(0, "The identifier validated successfully."),

    /**
     * The identifier/message is invalid.
     */
    IDENTIFIER_INVALID(32000, "Identifier/message is invalid."),

    /**
     * The identifier/message is null or not specified.
     */
    IDENTIFIER_NOT_SPECIFIED(32001, "Identifier/message not specified."),

    /**
     * The protocol does not support alphanumeric alphabet.
     */
    INCORRECT_ALPHABET(32002, "Protocol does not support alphanumeric alphabet."),

    /**
     * The identifier/message length is invalid for the protocol.
     */
    INVALID_MESSAGE_LENGTH(32003, "Identifier/message length is invalid."),

    /**
     * The encoded length does not match the expected length for the protocol.
     */
    INVALID_ENCODED_LENGTH(32004, "Encoded length is invalid."),


    /**
     * The message contains unknown symbols (not defined in the alphabet).
     */
    CONTAINS_UNKNOWN_SYMBOLS(32005, "Message contains unknown symbols"),

    /**
     * Message decode failed.
     */
    DECODE_FAILED(32006, "Message decode failed");

    private final int code;
    private final String description;

    private ChirpValidationResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // For example, INVALID_MESSAGE_LENGTH prints as "32003: Identifier/message length is
        // invalid."
        return code + ": " + description;
    }

    /**
     * Create a ChirpValidationResult from a Chirp Engine result integer.
     *
     * @param validationResult - ChirpEngine protocol validation result.
     * @return - a ChirpValidationResult.
     */
    public static ChirpValidationResult createChirpValidationResult(int validationResult) {
        // Engine codes 0 to 6 map to specific results. Any other value, negatives included,
        // becomes IDENTIFIER_INVALID, so the result is never null.
        switch (validationResult) {
            case 0:
                return OK;
            case 1:
                return IDENTIFIER_NOT_SPECIFIED;
            case 2:
                return INCORRECT_ALPHABET;
            case 3:
                return INVALID_MESSAGE_LENGTH;
            case 4:
                return INVALID_ENCODED_LENGTH;
			case 5:
                return CONTAINS_UNKNOWN_SYMBOLS;
            case 6:
                return DECODE_FAILED;
            default:
                return IDENTIFIER_INVALID;
        }
    }
}
