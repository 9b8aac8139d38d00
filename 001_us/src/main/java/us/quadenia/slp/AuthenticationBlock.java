package us.quadenia.slp;

/**
 * This class implements the Authentication Block defined in the RFC 2608 -
 * Service Location Protocol, Version 2. SLP defines a mechanism for SLP
 * messages to be verified for authenticity and integrity of the data sender.
 * Each message is digitaly signed by the originator of the message. SLPv2
 * message digital signature is in the format of an Authentication Block. An
 * Authentication Block is a trailer placed after the data to be signed. The
 * result form is placed in the 'STRUCTURED AUTHENTICATION
 */
class AuthenticationBlock {

	/**
	 * The length of an empty SLPAuhentication Block in bytes.
	 */

	private static final int AUTHENTICATION_BLOCK_HEADER_LENGTH = 10;

	/*
	 * This field indicates the structure and content of the Authentication
	 * block. The only value defined is 0x0001, which indicates a Digital
	 * Signature. All other values are reserved for future definition.
	 */

	private int _blockStructureDescriptor;

	/**
	 * This is the full block length, from BSD through the end of the structured data. writeTo
	 * computes it and readFrom takes it from the wire.
	 */
	private int _authenticationBlockLength;
	/*
	 * This field indicates the time when the signature will expire expressed
	 * in the number of seconds since January 1, 1970, 00:00 GMT. This is the
	 * normal UNIX time format.
	 */
	private long _timestamp;
	/*
	 * This is the Security Parameter Index (SPI) string. It is a string
	 * specified in out of band. Between the signing and the validation the SPI
	 * is used to select both the public key and the signature algorithm used.
	 */
	private String _SPI;

	/*
	 * This is the resulting authentication-structured data from the signing of
	 * the 'SLP message'.
	 */
	private byte[] _structuredAuthenticationBlock;

	/**
	 * Constructs a new SLPAuthenticationBlock from scratch.
	 */
	public AuthenticationBlock(int blockStructureDescriptor, long timestamp,
							   String SPI, byte[] structuredAuthenticationData) {

		_blockStructureDescriptor = blockStructureDescriptor;
		_timestamp = timestamp;
		// A null SPI is stored as an empty string, so getSPI and writeTo never see null.
		_SPI = (SPI != null) ? SPI : new String("");
		_structuredAuthenticationBlock = structuredAuthenticationData;

	}

	/**
	 * Gets the block structure descriptor. Currently, the only value defined is
	 * <b>0x0001</b>, which indicates a Digital Signature. All other values are
	 * reserved for future definition.
	 * 
	 * @return The Block Structure Descriptor.
	 */
	public int getBlockStructureDescriptor() {
		return _blockStructureDescriptor;
	}

	/**
	 * Gets the timestamp that will expire expressed in the number of seconds
	 * since January 1, 1970, 00:00 GMT.
	 * 
	 * @return The timestamp.
	 */
	public long getTimestamp() {
		return _timestamp;
	}

	/**
	 * Gets the Security Parameter Index (SPI) used.
	 * 
	 * @return The SPI.
	 */
	public String getSPI() {
		return _SPI;
	}

	/**
	 * Gets the resulting authentication-structured data from the signing
	 * process.
	 * 
	 * @return The Structured Authentication Data.
	 */
	public byte[] getStructuredAuthenticationBlock() {
		return _structuredAuthenticationBlock;
	}

	/**
	 * Writes the authentication data starting at <code>dstPos</code> in the
	 * contents of the <code>byte[]</code> <code>dst</code>.
	 * 
	 * @param dst
	 *            The target <code>byte[]</code>.
	 * @param dstPos
	 *            The current position in <code>dst</code> where to write the
	 *            length of the authentication data.
	 * @return The new position of the end of the authentication data in the
	 *         target <code>byte[]</code>.
	 * @throws ServiceLocationException
	 *             If there is no enough space in the target buffer to write the
	 *             authentication block.
	 */
	public int writeTo(byte[] dst, int dstPos) throws ServiceLocationException {
		int endArray = dstPos;
		/*
		 * This is The Authentication Block defined in the RFC 2608 - Service
		 * Location Protocol, Version 2.
		 * 
		 * -----------------------------------------------------------------------
		 * | BSD | AUTHBLOCK-LEN |
		 * -----------------------------------------------------------------------
		 * | TIMESTAMP | | SPI-LEN | |
		 * -----------------------------------------------------------------------
		 * | SLP SPI STRING | |
		 * -----------------------------------------------------------------------
		 * | STRUCTURED AUTH. DATA |
		 * -----------------------------------------------------------------------
		 */
		int fixedPartLen = AUTHENTICATION_BLOCK_HEADER_LENGTH;

		// Only the 10-byte fixed part is checked here. The structured data is checked separately
		// when it is appended.
		if (dst.length - dstPos < fixedPartLen) {
			throw new ServiceLocationException((short) 22);
		}

		dst[endArray++] = (byte) (_blockStructureDescriptor >>> 8 & 0xFF); // BSD
		dst[endArray++] = (byte) (_blockStructureDescriptor >>> 0 & 0xFF); // BSD

		// This is a placeholder because the length is known only after the SPI and data are
		// written. It is patched in place at dstPos + 2 and dstPos + 3.
		dst[endArray++] = 0; // AUTHBLOCK-LEN, will be set later.
		dst[endArray++] = 0; // AUTHBLOCK-LEN

		/* TIMESTAMP */
		dst[endArray++] = (byte) (_timestamp >>> 24 & 0xFF);
		// Together with the byte above, this writes only the low 32 bits of _timestamp. Any higher
		// bits are dropped.
		dst[endArray++] = (byte) (_timestamp >>> 16 & 0xFF);
		dst[endArray++] = (byte) (_timestamp >>> 8 & 0xFF);
		dst[endArray++] = (byte) (_timestamp >>> 0 & 0xFF);

		/*
		 * This value placed in the AUTHBLOCK-LEN field is the complete length
		 * in bytes of the Authentication Block. It includes; from the BSD field
		 * through to the end of the Structured Authentication Block.
		 */
		/*
		 * We must append the Authentication Block data now because we need to
		 * compute the AUTHBLOCK-LEN
		 */
		/*
		 * This is the string signaling the SPI (Security Parameter Index) being
		 * used . Between the signing and the validation of the signature, the
		 * SPI is used to select both the public key and the signature algorithm
		 * used. This minimalist SPI data is followed immediately after by the
		 * digital signature algorithm that identifies the cryptographic
		 * algorithm.
		 */
		endArray = FixedSLPMessage.writeUTFStringToArray(_SPI, dst, endArray);

		// The constructor stores structuredAuthenticationData as given, so it must not be null
		// when the block is written.
		if (dst.length - endArray < _structuredAuthenticationBlock.length) {
			throw new ServiceLocationException((short) 22);
		} else {
			System.arraycopy(_structuredAuthenticationBlock, 0, dst, endArray,
					_structuredAuthenticationBlock.length);
			endArray += _structuredAuthenticationBlock.length;
		}

		/*
		 * Now we have all information to set the length of the Authentication
		 * Block
		 */
		_authenticationBlockLength = endArray - dstPos;

		/* AUTHBLOCK-LEN */
		dst[dstPos + 2] = (byte) (_authenticationBlockLength >>> 8 & 0xFF);

		// This overwrites the placeholder in big-endian order. Only the low 16 bits of the length
		// fit in the field.
		dst[dstPos + 3] = (byte) (_authenticationBlockLength >>> 0 & 0xFF);

		return endArray;
	}

	/**
	 * Reads an Authentication Block from the contents of the
	 * <code>byte[]</code> <code>src</code>.
	 * 
	 * @param src
	 *            The source <code>byte[]</code>.
	 * @param srcPos
	 *            The current position in <code>src</code> where to read the
	 *            Authentication Block.
	 * @return The new position of the end of the Authentication Block.
	 * @throws ServiceLocationException
	 *             If an error happens parsing the <code>byte[]</code>
	 *             <code>src</code>.
	 */
	public int readFrom(byte[] src, int srcPos) throws ServiceLocationException {
		/*
		 * This is The Authentication Block defined in the RFC 2608 - Service
		 * Location Protocol, Version 2.
		 * 
		 * ===============================================================
		 * | BSD | AUTHBLOCK-LEN |
		 * ===============================================================
		 * | TIMESTAMP | | SPI-LEN | |
		 * ===============================================================
		 * | SLP SPI STRING | |
		 * ===============================================================
		 * | STRUCTURED AUTH. DATA |
		 * ===============================================================
		 * 
		 */

		if (src == null)
			throw new NullPointerException();

		int endArray = srcPos;

		if ((srcPos < 0) || (src.length - endArray) < AUTHENTICATION_BLOCK_HEADER_LENGTH)
			throw new ServiceLocationException((short) 2);
		// Fields are overwritten as they are read, so a later failure leaves this object partly
		// updated.
		_blockStructureDescriptor = (src[endArray++] & 0xFF) << 8 | (src[endArray++] & 0xFF) << 0;

		_authenticationBlockLength = (src[endArray++] & 0xFF) << 8 | (src[endArray++] & 0xFF) << 0;

		_timestamp = (long) (src[endArray++] & 0xFF) << 24 | (src[endArray++] & 0xFF) << 16
				| (src[endArray++] & 0xFF) << 8 | (src[endArray++] & 0xFF) << 0;

		/*
		 * This is the string signaling the SPI (Security Parameter Index) being
		 * used . Between the signing and the validation of the signature, the
		 * SPI is used to select the key used to sign the Service Request/Reply.
		 */
		int SPILength = (src[endArray++] & 0xFF) << 8 | (src[endArray++] & 0xFF) << 0;

		// AUTHBLOCK-LEN must cover at least the 10 header bytes plus the SPI. Otherwise the
		// structured data length computed below would be negative.
		if (src.length - endArray < SPILength
				|| (_authenticationBlockLength < AUTHENTICATION_BLOCK_HEADER_LENGTH
						+ SPILength))
			throw new ServiceLocationException((short) 2);

		_SPI = FixedSLPMessage.readUTFStringFromArray(src, endArray, SPILength);

		endArray += SPILength;

		/*
		 * This is the resulting authentication-structured data from signing the
		 * message.
		 */
		int structuredAuthenticationBlockLength = _authenticationBlockLength
				- (endArray - srcPos);
		// With AUTHBLOCK-LEN 34 and SPI-LEN 4, 14 bytes are consumed and 20 remain for the data.
		// When the result is 0, an empty array is stored.
		if (structuredAuthenticationBlockLength > 0) {
			if (src.length - endArray < structuredAuthenticationBlockLength)
				throw new ServiceLocationException((short) 2);
			_structuredAuthenticationBlock = new byte[structuredAuthenticationBlockLength];
			System.arraycopy(src, endArray, _structuredAuthenticationBlock, 0,
					structuredAuthenticationBlockLength);
			endArray += structuredAuthenticationBlockLength;
		} else {
			_structuredAuthenticationBlock = new byte[0];
		}

		return endArray;
	}
}
