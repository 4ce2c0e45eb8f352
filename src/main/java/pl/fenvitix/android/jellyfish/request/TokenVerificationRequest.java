package pl.fenvitix.android.jellyfish.request;

import android.content.Context;
import android.net.Uri;

/**
 * Asks the server whether the proxy test page was fetched through the proxy of the code given to
 * execute() with this token; the answer carries "result" true or false.
 */
public class TokenVerificationRequest extends ServerRequest {

    private final String token;

    public TokenVerificationRequest(Context context, RequestCallback callback, int id, String token) {
        super(context, callback, id);
        this.token = token;
    }

    @Override
    String getMethod() {
        return "GET";
    }

    @Override
    String getPath() {
        return "verify?token=" + Uri.encode(token);
    }
}
