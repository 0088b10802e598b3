package cm.asha.audiomerger.model;

/**
 * Common type of the audio entries that the lists and adapters hand around.
 */
public abstract class AudioBase
{
}
