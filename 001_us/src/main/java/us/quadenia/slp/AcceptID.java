/*
 * Holds an accept timestamp and a DA URL and converts them to and from a byte array. writeTo
 * writes the timestamp as eight big-endian bytes, then the URL through
 * FixedSLPMessage.writeUTFStringToArray. readFrom reads the same layout, with a two-byte length
 * before the URL text. Both return the position just past the bytes they handled.
 */
package us.quadenia.slp;

public class AcceptID {

	private long _acceptTimestamp;
	private String _daURL;
	
	public AcceptID(long acceptTimestamp, String daURL) {
		_acceptTimestamp = acceptTimestamp;
		_daURL = daURL;
		
	}
	
	public long getAcceptTimestamp() {
		return _acceptTimestamp;
	}
	
	public String getDAURL() {
		return _daURL;
	}
	
	public int writeTo(byte[] dst, int dstPosition) throws ServiceLocationException {
		int endArray = dstPosition;
		// Ten bytes cover the eight timestamp bytes plus the two-byte URL length; the URL text
		// itself is not counted in this check.
		if (dst.length - dstPosition < 10) {
			throw new ServiceLocationException((short) 22);
		}

		// Most significant byte first: a timestamp of 0x0102030405060708 writes the bytes 01
		// through 08 in that order.
		dst[endArray++] = (byte) (_acceptTimestamp >>> 56 & 0xFF);
		dst[endArray++] = (byte) (_acceptTimestamp >>> 48 & 0xFF);
		dst[endArray++] = (byte) (_acceptTimestamp >>> 40 & 0xFF);
		dst[endArray++] = (byte) (_acceptTimestamp >>> 32 & 0xFF);
		dst[endArray++] = (byte) (_acceptTimestamp >>> 24 & 0xFF);
		dst[endArray++] = (byte) (_acceptTimestamp >>> 16 & 0xFF);
		dst[endArray++] = (byte) (_acceptTimestamp >>> 8 & 0xFF);
		dst[endArray++] = (byte) (_acceptTimestamp >>> 0 & 0xFF);

		endArray = FixedSLPMessage.writeUTFStringToArray(_daURL, dst, endArray);

		return endArray;


	}

	public int readFrom(byte[] src, int srcPosition) throws ServiceLocationException {
		int endArray = srcPosition;

		if (src.length - srcPosition < 10) {
			throw new ServiceLocationException((short) 22);
		}

		long firstInt;
		long secondInt;
		long thirdInt;
		long fourthInt;
		long fifthInt;
		long sixthInt;
		long seventhInt;
		long eightthInt;

		firstInt = (long) (src[endArray++] & 0xFF) << 56;
		secondInt = (long) (src[endArray++] & 0xFF) << 48;
		thirdInt = (long) (src[endArray++] & 0xFF) << 40;
		fourthInt = (long) (src[endArray++] & 0xFF) << 32;
		fifthInt = (long) (src[endArray++] & 0xFF) << 24;
		sixthInt = (long) (src[endArray++] & 0xFF) << 16;
		seventhInt = (long) (src[endArray++] & 0xFF) << 8;
		eightthInt = (long) (src[endArray++] & 0xFF) << 0;

		long acceptTimestamp = eightthInt | seventhInt | sixthInt | fifthInt
				| fourthInt | thirdInt | secondInt | firstInt;

		// The length is two bytes, high byte first: 0x01 followed by 0x2C gives a URL length of
		// 300.
		int urlLength = (src[endArray++] & 0xFF) << 8					| (src[endArray++] & 0xFF) << 0;

		if (src.length - endArray < urlLength) {
			throw new ServiceLocationException((short) 22);
		}

		String daURL = FixedSLPMessage.readUTFStringFromArray(src, endArray,
				urlLength);
		endArray += urlLength;

		// The fields change only after every check has passed, so a thrown exception leaves the
		// previous values in place.
		_acceptTimestamp = acceptTimestamp;
		_daURL = daURL;

		return endArray;

	}

}
