/*
 * Passes initialization and readiness checks straight to AppSetup with the given context.
 */
package unnamed;

import android.content.Context;

public class AppHelper {


    public static synchronized void initialize(Context context) {

        AppSetup.initialize(context);
    }


    public static boolean isReady(Context context){
        return AppSetup.isReady(context);
    }


}
