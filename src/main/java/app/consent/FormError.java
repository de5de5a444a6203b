/*
 * Carries the message of a consent failure; the error code given to the constructor is not stored.
 */
package app.consent;

import androidx.annotation.RecentlyNonNull;

public class FormError {
    private final String message;


    public FormError(int errorCode, @RecentlyNonNull String message) {
        this.message = message;
    }

    @RecentlyNonNull
    public String getMessage() {
        return this.message;
    }
}
