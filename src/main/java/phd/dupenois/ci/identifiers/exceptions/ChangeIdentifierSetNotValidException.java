/*
 * Checked exception whose constructors simply forward the message and cause to Exception. The
 * no-argument form leaves both unset.
 */
package phd.dupenois.ci.identifiers.exceptions;

@SuppressWarnings("serial")
public class ChangeIdentifierSetNotValidException extends Exception {

	public ChangeIdentifierSetNotValidException() {
	}

	public ChangeIdentifierSetNotValidException(String message) {
		super(message);
	}

	public ChangeIdentifierSetNotValidException(Throwable cause) {
		super(cause);
	}

	public ChangeIdentifierSetNotValidException(String message, Throwable cause) {
		super(message, cause);
	}

	

}
