/*
 * Loads a whole firmware image into memory and prepares it for upload over BLE. The constructor
 * reads the bytes from the file path if one is given, or otherwise from the supplied stream. It
 * then splits them into index-prefixed packets of BLE_MAX_PACKET_SIZE bytes and computes a
 * one-byte XOR checksum of the raw image. Read failures are rethrown as unchecked exceptions.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

public class GPAttachmentFirmware {
	protected byte[] firmwareData;
	protected byte checksum;
	protected ArrayList<byte[]> firmwarePacketsArray;
	protected int dataSize;// byte
	protected int packetSize;
	protected int uploadedSize=0;
	private int uploadPacket=0;
	
	public GPAttachmentFirmware(String path, InputStream inputStream){
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		InputStream in = null;
		if(path != null) {
			try {
				in = new BufferedInputStream(new FileInputStream(path));
			} catch (IOException e) {
				GPAttachmentUtility.log("FIRMWARE", e.toString());
				throw new IllegalArgumentException(e);
			}
		}else{
			in = inputStream;
		}
		
		try {
			int len;
			while ((len = in.read(buf)) >= 0) bout.write(buf, 0, len);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			// Only a stream opened here is closed; a caller-supplied stream is left open for its
			// owner.
			if (path != null) {
				try { in.close(); } catch (IOException e) {}
			}
		}
		
		
		this.firmwareData = bout.toByteArray();
		this.dataSize = firmwareData.length;
		this.firmwarePacketsArray = splitDataWithData(firmwareData, GPAttachmentStatic.BLE_MAX_PACKET_SIZE);
		packetSize = firmwarePacketsArray.size();
		checksum = makeChecksum();
	}
	private byte makeChecksum(){
		// XOR of all image bytes, before any packet index is added. An empty image has no byte 0,
		// so this throws.
		byte result = firmwareData[0];
		for (int i=1; i< firmwareData.length; i++){
			result = (byte)(firmwareData[i] ^ result);
		}
		return  result;
	}
	// Each packet is a 2-byte little-endian index followed by up to (length - 2) data bytes.
	private ArrayList<byte[]>splitDataWithData(byte[] data , int length)
	{
		ArrayList<byte[]> dataArray = new ArrayList<byte[]>();
		int dataSize = data.length;
		// With length 20, each packet holds 18 data bytes, so a 40-byte image gives full packets 0
		// and 1. A third packet, index 2, carries the last 4 bytes.
		int maxCount = length -2;
		int count = (dataSize/maxCount);
		int rangeCount = maxCount;
		int rangeLocation = 0;
		int cnt;
		GPAttachmentUtility.log("Firmware", "dataSplitCount" + ":" +  count);
		
		for(cnt = 0; cnt < count; cnt++){
			ByteBuffer byteBuf = ByteBuffer.allocate(length);
			byteBuf.put(shortToBytes((short)cnt));
			byteBuf.put(Arrays.copyOfRange(data,rangeLocation,rangeLocation+rangeCount));
			dataArray.add(byteBuf.array());
			rangeLocation += maxCount;
		}
		if( (dataSize % maxCount ) !=0 ){
			rangeCount = (dataSize %maxCount);
			// The last partial packet is still allocated at full length, so its unused tail stays
			// zero-filled.
			ByteBuffer byteBuf = ByteBuffer.allocate(length);
			byteBuf.put(shortToBytes((short)cnt));
			byteBuf.put(Arrays.copyOfRange(data,rangeLocation,rangeLocation+rangeCount));
			dataArray.add(byteBuf.array());
			cnt++;
		}
		
		return dataArray;
	}
	
	private byte[] shortToBytes(short value){
		ByteBuffer byteBuffer = ByteBuffer.allocate (Short.SIZE / Byte.SIZE);
		byteBuffer.order (ByteOrder.LITTLE_ENDIAN);
		
		return byteBuffer.putShort (value).array();
	}
	
	
}
