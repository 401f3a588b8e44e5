/*
 * Checked exception declared by ChangeIdentifierSets.getSets. Its constructors pass the message
 * and cause straight to Exception.
 */
package phd.dupenois.ci.identifiers.exceptions;

@SuppressWarnings("serial")
public class ChangeIdentifierLoadException extends Exception {

	public ChangeIdentifierLoadException() {
		super();
	}

	public ChangeIdentifierLoadException(String message) {
		super(message);
	}

	public ChangeIdentifierLoadException(Throwable cause) {
		super(cause);
	}

	public ChangeIdentifierLoadException(String message, Throwable cause) {
		super(message, cause);
	}

	

}
