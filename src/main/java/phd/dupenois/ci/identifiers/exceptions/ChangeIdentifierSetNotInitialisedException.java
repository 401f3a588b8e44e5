/*
 * Checked exception whose constructors only forward the message and cause to Exception. The
 * no-argument form leaves both unset.
 */
package phd.dupenois.ci.identifiers.exceptions;

@SuppressWarnings("serial")
public class ChangeIdentifierSetNotInitialisedException extends Exception {

	public ChangeIdentifierSetNotInitialisedException() {
	}

	public ChangeIdentifierSetNotInitialisedException(String message) {
		super(message);
	}

	public ChangeIdentifierSetNotInitialisedException(Throwable cause) {
		super(cause);
	}

	public ChangeIdentifierSetNotInitialisedException(String message, Throwable cause) {
		super(message, cause);
	}

	

}
