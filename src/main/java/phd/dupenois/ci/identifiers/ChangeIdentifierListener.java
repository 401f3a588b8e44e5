/*
 * Callbacks that report a run of change identifiers: exceptions, start and finish timestamps for
 * the whole set and for each identifier, and the ways an identifier can break.
 */
package phd.dupenois.ci.identifiers;

public interface ChangeIdentifierListener {

	void exceptionThrown(Exception ex);
	void startedChangeIdentifierSet(long timestamp);
	void finishedChangeIdentifierSet(long timestamp);
	
	void startedChangeIdentifier(ChangeIdentifier identifier, long timestamp);
	void finishedChangeIdentifier(ChangeIdentifier identifier, long timestamp);
	void changeIdentifierBrokenMaxFail(ChangeIdentifier identifier, int actual);
	void changeIdentifierBrokenOwnThreshold(ChangeIdentifier identifier,
											double change,
											double threshold,
											boolean redrawOnFail);
	/**
	 * Reports the identifier's change with the threshold it was checked against and the total
	 * change.
	 */
	void changeIdentifierBrokenTotalThreshold(ChangeIdentifier identifier, double change, double threshold, double totalChange);
	void changeIdentifierBrokenMaxFailProportionate(ChangeIdentifier identifier, double realRate);
}
