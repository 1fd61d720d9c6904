/*
 * Holds a billing response code and a readable message; code 0 counts as success and any other
 * code as failure. The message always ends with the code's description from
 * IabHelper.getResponseDesc.
 */
package mobi.quarador.music.standard.util;

public final class IabResult {

    public int responseCode;
    String message;

    public IabResult(int response, String message) {
        this.responseCode = response;
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + message;
    }
}
