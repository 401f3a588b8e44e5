/*
 * Signals a degenerate map: setSigma throws it when a dart's start vertex has no other outgoing
 * dart to become its sigma.
 */
package phd.dupenois.ci.geometry;

public class CombinatorialMapDegenerateException extends CombinatorialMapException {

	public CombinatorialMapDegenerateException(){
		super();
	}

	public CombinatorialMapDegenerateException(String msg){
		super(msg);
	}

	public CombinatorialMapDegenerateException(Throwable throwable){
		super(throwable);
	}

	public CombinatorialMapDegenerateException(String msg, Throwable throwable){
		super( msg, throwable );
	}
}
