/*
 * A checked exception whose four constructors pass the message and cause to Exception unchanged;
 * it holds no other state.
 */
package phd.dupenois.ci.dotpatterns;

public class DotPatternNotFinalised extends Exception {

    public DotPatternNotFinalised() {
    }

    public DotPatternNotFinalised(String message) {
        super(message);
    }

    public DotPatternNotFinalised(Throwable cause) {
        super(cause);
    }

    public DotPatternNotFinalised(String message, Throwable cause) {
        super(message, cause);
    }
}
