/*
 * Shared numeric codes for SDK answers, grouped by thousands. 1xxx is transport and parsing, 2xxx
 * login, 3xxx sharing, and 4xxx billing. It also holds the account type of a guest.
 */
package core;

public class ErrorCode {
    // accountType of a guest account
    public static final int ACCOUNT_TYPE_GUEST = 1;

    public static final int NETWORK_ERROR = 1001;
    public static final int JSON_PARSE_ERROR = 1002;
    public static final int REQUIRED_PARAM_EMPTY = 1003;
    public static final int LOGIN_FAILED = 2001;
    public static final int LOGIN_CANCELLED = 2002;
    public static final int NOT_GUEST_ACCOUNT = 2003;
    public static final int SHARE_FAILED = 3001;
    public static final int SHARE_CANCELLED = 3002;
    public static final int BILLING_UNAVAILABLE = 4001;
    public static final int BILLING_ERROR = 4002;
    public static final int INVALID_AMOUNT = 4003;
    public static final int PAYMENT_IN_PROGRESS = 4004;

    // the answer to a response with no body
    public static final String EMPTY_RESPONSE = "{\"code\":" + NETWORK_ERROR + ",\"msg\":\"empty response\"}";
}
