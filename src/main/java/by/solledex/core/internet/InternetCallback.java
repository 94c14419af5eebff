/*
 * Callback contract: done reports success; a Bundle carries its arguments.
 */
package by.solledex.core.internet;

import android.os.Bundle;

public interface InternetCallback
{
    public void done( boolean isSuccess );

    public void setArgs( Bundle b );

    public Bundle getArgs();
}
