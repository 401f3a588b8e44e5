package phd.dupenois.ci.footprints.algorithms;

/**
 * This is the parent class of all algorithms that estimate footprints given a dot pattern.
 *
 */
public abstract class FootprintAlgorithm implements FootprintAlgorithmInterface {
}
