package MisaRix;

/**
 * Deflate codec (raw, RFC 1951): each processBlock writes the input set by setInput as one
 * non-final block of literals in the fixed Huffman codes, then hands out what the engine holds.
 * processFinal ends the stream with an empty stored block.
 */
class DeflateCodec extends AbstractStreamCodec {
    DeflateCodec() {
        engine = new CodecEngine();
        reset();
    }

    @Override
    public int processBlock(byte[] bs, int i, int j) throws CodecException {
        if (phase == 3) {
            throw new CodecException("The codec is closed.");
        }
        if (inputOffset < inputEnd) {
            markStarted();
            // BFINAL 0, BTYPE 01 (fixed Huffman codes)
            engine.writeBits(2, 3);
            while (inputOffset < inputEnd) {
                writeSymbol(inputBuffer[inputOffset++] & 0xFF);
            }
            writeSymbol(256);
        }
        return updateEngine(bs, i, j);
    }

    /** Writes a literal (0-255) or end of block (256); Huffman codes go out most significant bit first. */
    private void writeSymbol(int symbol) {
        int code;
        int length;
        if (symbol < 144) {
            code = 0x30 + symbol;
            length = 8;
        } else if (symbol < 256) {
            code = 0x190 + symbol - 144;
            length = 9;
        } else {
            code = 0;
            length = 7;
        }
        engine.writeBits(Integer.reverse(code) >>> (32 - length), length);
    }
}
