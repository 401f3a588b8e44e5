/*
 * Checked exception for failures building a combinatorial map; generate declares it, and catching
 * it also catches degenerate-map errors.
 */
package phd.dupenois.ci.geometry;

public class CombinatorialMapException extends Exception {

	public CombinatorialMapException(){
		super();
	}

	public CombinatorialMapException(String msg){
		super(msg);
	}

	public CombinatorialMapException(Throwable throwable){
		super(throwable);
	}

	public CombinatorialMapException(String msg, Throwable throwable){
		super( msg, throwable );
	}

}
