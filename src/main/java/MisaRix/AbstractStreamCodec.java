/*
 * Holds an input window and a CodecEngine, and tracks a lifecycle phase. setInput records the
 * bytes still to consume, and updateEngine passes output through the engine while adding each
 * write to totalBytes. reset returns the phase, byte total, engine and block counters to their
 * start values.
 */
package MisaRix;

abstract class AbstractStreamCodec
{
    byte[] inputBuffer;

    int blockIndex;

    int blockCount;

    byte[] outputBuffer;

    int inputOffset;

    int inputEnd;

    long totalBytes;

    CodecEngine engine;

    /**
     * The phase is 0 after reset, 1 after markStarted and 3 after markClosed. isIdle tests for 0
     * and isDone tests for 2, and both also require the engine to be finished.
     */
    int phase;

    public void reset()
    {
        phase = 0;
        totalBytes = 0;
        engine.reset();
        blockIndex = CodecConstants.MODE_FLAG;
        blockCount = CodecConstants.MODE_FLAG;
    }

    public boolean isInputExhausted()
    {
        return (inputOffset == inputEnd) && engine.isFinished();
    }

    public boolean isDone()
    {
        return (phase == 2) && engine.isFinished();
    }

    public boolean isIdle()
    {
        return (phase == 0) && engine.isFinished();
    }

    public int updateEngine( byte[] buffer, int offset, int length )
    {
        int written = engine.update( buffer, offset, length );
        totalBytes += written;
        return written;
    }

    public int processFinal( byte[] buffer, int offset, int length )
    {
        // Pending bits get a 3-bit zero field and are flushed to a byte boundary. A 16-bit zero
        // and its complement 65535 follow before the last update.
        if ( engine.pendingBits > 0 )
        {
            engine.writeBits( 0, 3 );
            engine.flushBits();
            engine.writeBits( 0, 16 );
            engine.writeBits( 65535, 16 );
        }
        return engine.update( buffer, offset, length );
    }

    public abstract int processBlock( byte[] bs, int i, int j )
        throws CodecException;

    public void setInput( byte[] input, int offset, int length )
    {
        this.inputBuffer = input;
        this.inputOffset = offset;
        // inputEnd is exclusive: offset 4 with length 10 gives 14. isInputExhausted compares
        // inputOffset against this value.
        this.inputEnd = offset + length;
    }

    public void markStarted()
    {
        this.phase = 1;
    }

    public void markClosed()
    {
        this.phase = 3;
    }
}
