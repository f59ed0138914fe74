package validation;

import java.util.ArrayList;
import java.util.Iterator;

import app.util.Logger;

/** Performs checks and reports the results.
 * */
public abstract class Verifier
{
    private static final String TAG = Verifier.class.getSimpleName();

    /**
     * concatenate strings in list without the brackets, each preceded by a space
     */
    static String join(ArrayList strings){
        String res = "";
        Iterator itrstringIterator = strings.iterator();
        while(itrstringIterator.hasNext())
        {
            // Each item is prefixed by a space, so [a, b] gives " a b".
            res = res.concat(" " + itrstringIterator.next());
        }
        return res;
    }



    /**
     * test something for truth and report the result under the default tag.
     */
    public static void check(boolean succeeded, String message){
        check(succeeded,message,TAG);
    }

    /**
     * test something for truth and report the result.
     */
    public static void check(boolean succeeded, String message,String tag){
        report(succeeded,message,message,tag);
    }

    /**
     * record a non fatal error if the test failed,
     * otherwise log the pass message.
     */
    private static void report(boolean succeeded, String passMessage, String failMessage, String tag){

        // A failure is recorded as a non-fatal exception and never thrown, so the caller always
        // continues.
        if(!succeeded){
            Exception e = new Exception("Test::test failed: " + failMessage);
            Logger.recordNonFatal(e);

        } else {
            String passValue = "Test passed -> " + passMessage;
            // Passes are logged under Verifier's own TAG whatever tag the caller gave.
            Logger.debugWithTag(TAG, passValue);
        }
    }
}
