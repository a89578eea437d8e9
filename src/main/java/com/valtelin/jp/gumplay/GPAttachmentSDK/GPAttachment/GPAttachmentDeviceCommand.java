/*
 * Builds the short command frames sent to the attachment and decodes the frames it sends back.
 * Every outgoing frame starts with a length byte, which counts the opcode plus its parameters,
 * followed by the opcode. parseData reads an incoming frame's opcode and result byte and cuts out
 * a payload slice. The serialize helpers then decode such slices into timestamps, counts,
 * accelerometer samples, history logs or the failed command. Each slice parseData produces has
 * exactly the size the matching helper indexes, so changing a slice range in one place means
 * changing its reader too.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

/*
 * ペリフェラルから送られてきたれスポンスデータを解析するクラスです。
 */

public class GPAttachmentDeviceCommand {
	// GPAttachmentDeviceCommand
	private static final byte OPCODE_START_ACCEL = 			0x01;
	private static final byte OPCODE_STOP_ACCEL =			0x02;
	private static final byte OPCODE_START_BRUSHING =		0x03;
	private static final byte OPCODE_FINISH_BRUSHING =		0x04;
	private static final byte OPCODE_GET_BRUSHING_HISTORY=	0x05;
	private static final byte OPCODE_DELETE_BRUSHING_HISTORY=0x06;
	private static final byte OPCODE_SET_BRUSHING_SEQUENCE=	0x07;
	private static final byte OPCODE_SET_BRUSHING_TIME=		0x08;
	private static final byte OPCODE_START_UPLOAD_FIRMWARE=	0x09;
	private static final byte OPCODE_FINISH_UPLOAD_FIRMWARE=0x0A;
	private static final byte OPCODE_CANCEL_UPLOAD_FIRMWARE=0x0B;

	/**
	 * Response byte 0xFF, held as -1 because Java bytes are signed; the switch in byteToComand
	 * relies on this sign matching the incoming byte.
	 */
	private static final byte OPCODE_ERROR=					-1;

	/**
	 * Opcodes with the high bit set come only from the device, and they are stored as negative
	 * bytes so they compare equal to raw frame bytes.
	 */
	private static final byte OPCODE_GET_ACCEL=						(byte)0x81;// 129
	private static final byte OPCODE_GET_BRUSHING_RESULT=			(byte)0x82;
	private static final byte OPCODE_GET_BRUSHING_HISTORY_INFORMATION=		(byte)0x83;
	private static final byte OPCODE_5PACKET_UPLOAD_FIRMWARE=					(byte)0x84;

	// DeviceResponseResult
	private static final byte RESULT_CODE_SUCCESS = 				0x01;
	/**
	 * Values of the third byte of an acknowledgement frame, which parseData maps onto
	 * GPATTACHMENT_COMMAND_RESULT.
	 */
	private static final byte RESULT_CODE_FAIL = 					0x02;
	private static final byte RESULT_CODE_STATUS_ERROR = 			0x03;
	private static final byte RESULT_CODE_PARAMETER_ERROR = 		0x04;

	// GET_ACCEL
	private static final byte START_ACCEL_NEED_BRUSH_RESULT_FALSE = 0x00;
	/**
	 * Third parameter of the start-accel frame: whether the device should also report its own
	 * brushing result.
	 */
	private static final byte START_ACCEL_NEED_BRUSH_RESULT_TRUE =0x01;
	private static final byte START_BRUSHING_BRUSHING_AREA_RIGHT_UP = 0x00;
	private static final byte START_BRUSHING_BRUSHING_AREA_CENTER_UP =	0x01;
	private static final byte START_BRUSHING_BRUSHING_AREA_LEFT_UP =	0x02;
	private static final byte START_BRUSHING_BRUSHING_AREA_RIGHT_DOWN =	0x03;
	private static final byte START_BRUSHING_BRUSHING_AREA_CENTER_DOWN =0x04;
	private static final byte START_BRUSHING_BRUSHING_AREA_LEFT_DOWN =	0x05;
	private static final byte START_ACCEL_DATA_COUNT_2_PACKS=0x02;
	private static final byte START_ACCEL_DATA_COUNT_3_PACKS=0x03;

	/**
	 * These values serve both as frame length bytes and, minus one, as array indexes in the
	 * decoders below.
	 */
	private static final byte LENGTH_1_OCTET =0x01;
	private static final byte LENGTH_2_OCTET =0x02;
	private static final byte LENGTH_3_OCTET =0x03;
	private static final byte LENGTH_4_OCTET =0x04;
	private static final byte LENGTH_5_OCTET =0x05;
	private static final byte LENGTH_6_OCTET =0x06;
	private static final byte LENGTH_7_OCTET =0x07;
	private static final byte LENGTH_8_OCTET =0x08;
	private static final byte LENGTH_9_OCTET = 0x09;
	private static final byte LENGTH_10_OCTET = 0x0A;
	private static final byte LENGTH_11_OCTET = 0x0B;
	private static final byte LENGTH_12_OCTET = 0x0C;
	private static final byte LENGTH_13_OCTET = 0x0D;
	private static final byte LENGTH_14_OCTET = 0x0E;
	private static final byte LENGTH_15_OCTET = 0x0F;
	private static final byte LENGTH_16_OCTET = 0x10;
	private static final byte LENGTH_17_OCTET = 0x11;
	private static final byte LENGTH_18_OCTET = 0x12;
	private static final byte LENGTH_19_OCTET = 0x13;
	private static final byte LENGTH_20_OCTET = 0x14;
	
	
	//*===============================================================================================================*/
	//*==================================================Command========================================================*/
	
	protected static byte[] startAccelStreaming2Packs(boolean useBrushingResultFromDevice){
		// Frame is {3, 0x01, 2, flag}: the length 3 covers the opcode, the sample-pack count and
		// the flag, so the device sends two xyz samples per notification.
		byte result[];
		if(useBrushingResultFromDevice){
			result = new byte[]{LENGTH_3_OCTET, OPCODE_START_ACCEL, START_ACCEL_DATA_COUNT_2_PACKS ,START_ACCEL_NEED_BRUSH_RESULT_TRUE};
		}
		else{
			result = new byte[]{LENGTH_3_OCTET, OPCODE_START_ACCEL, START_ACCEL_DATA_COUNT_2_PACKS ,START_ACCEL_NEED_BRUSH_RESULT_FALSE};
		}
		return result;
	}
	/**
	 * Same frame as the two-pack variant but with pack count 3, which gives the 10-byte GET_ACCEL
	 * notifications that parseData slices into 9 bytes.
	 */
	protected static byte[] startAccelStreaming3Packs(boolean useBrushingResultFromDevice){
		byte result[];
		if(useBrushingResultFromDevice){
			result = new byte[]{LENGTH_3_OCTET, OPCODE_START_ACCEL, START_ACCEL_DATA_COUNT_3_PACKS ,START_ACCEL_NEED_BRUSH_RESULT_TRUE};
		}
		else{
			result = new byte[]{LENGTH_3_OCTET, OPCODE_START_ACCEL, START_ACCEL_DATA_COUNT_3_PACKS ,START_ACCEL_NEED_BRUSH_RESULT_FALSE};
			GPAttachmentUtility.byteLog("DeviceCommand_startAccelStreaming3Packs", result);
		}
		return result;
	}
	protected static byte[] stopAccelStreaming(){
		return new byte[]{LENGTH_1_OCTET, OPCODE_STOP_ACCEL};
	}
	protected static byte[] startFirmwareUploading(int firmwareSize){
		// The size goes out little-endian, so 70000 (0x00011170) becomes {0x70, 0x11, 0x01, 0x00},
		// and the whole frame is {5, 0x09, 0x70, 0x11, 0x01, 0x00}.
		byte bin[] = GPAttachmentDeviceCommand.intoToBytes(firmwareSize);
		byte result[] = 		  new byte[]{LENGTH_5_OCTET, OPCODE_START_UPLOAD_FIRMWARE, bin[0], bin[1],bin[2], bin[3]};
		GPAttachmentUtility.byteLog("DeviceCommand_FW_HEADER", bin);
		GPAttachmentUtility.byteLog("DeviceCommand_FW_COMMAND",result);
		return result;
	}
	protected static byte[] cancelFirmwareUploading(){
		return new byte[]{LENGTH_1_OCTET, OPCODE_CANCEL_UPLOAD_FIRMWARE};
	}
	protected static byte[] finishFirmwareUploading(byte checkSum){
		// The checksum byte widens to int with sign extension, but bin[0] is the low byte of the
		// little-endian array, so it is exactly the original byte; 0xA5 becomes -91 and comes back
		// as 0xA5.
		byte bin[] = GPAttachmentDeviceCommand.intoToBytes(checkSum);
		byte result[] = new byte[]{LENGTH_2_OCTET, OPCODE_FINISH_UPLOAD_FIRMWARE, bin[0]};
		return result;
	}
	protected static byte[] getBrushingHistory(){
		return new byte[]{LENGTH_1_OCTET, OPCODE_GET_BRUSHING_HISTORY};
	}
	protected static byte[] deleteBrushingHistory(){
		return new byte[]{LENGTH_1_OCTET, OPCODE_DELETE_BRUSHING_HISTORY};
	}
	//*===============================================================================================================*/
	//*==================================================Parce========================================================*/
	protected static GPAttachmentNotifyParsedData parseData(byte[] data){
		GPAttachmentNotifyParsedData result = new GPAttachmentNotifyParsedData();
		// Byte 0 is signed, so a zero length or any length byte of 0x80 or more lands here as a
		// packet size error. Otherwise the frame is expected to hold at least the opcode and, for
		// acknowledgements, a result byte at index 2.
		if(data[0] < 1){
			result.command = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_PACKET_SIZE_ERROR;
			result.success = GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_FAIL.getValue();
		}
		else {
			result.command = byteToComand(data[1]);
			// These three notification types carry data instead of a result byte at index 2, so
			// they are always marked successful.
			if(result.command == GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_5PACKET_UPLOAD_FIRMWARE
					|| result.command == GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_ACCEL
					|| result.command == GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY_INFORMATION){
				result.success = GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_SUCCESS.getValue();
			}
			else{
				if(data[2] == RESULT_CODE_SUCCESS){
					result.success = GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_SUCCESS.getValue();
				}
				else if(data[2] == RESULT_CODE_FAIL){
					result.success = GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_FAIL.getValue();
				}
				else if(data[2] == RESULT_CODE_PARAMETER_ERROR){
					result.success = GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_PARAMETER_ERROR.getValue();
				}
				else{
					result.success = GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_STATUS_ERROR.getValue();
				}
			}

			if(result.command == GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY){
				// History replies carry a result byte at index 2, so the payload starts at 3: a
				// length of 7 yields bytes 3 to 7, five bytes whose last one
				// serializeOfflineLogCount reads.
				if(data[0] == LENGTH_7_OCTET){
					result.resultData = Arrays.copyOfRange(data, 3, 8);
				}
			}
			if(result.command == GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY_INFORMATION){
				// A length of 19 yields bytes 2 to 19, the 18 bytes that serializeBrushingHistory
				// requires exactly; any other length leaves resultData unset.
				if(data[0] == LENGTH_19_OCTET){
					result.resultData = Arrays.copyOfRange(data, 2, 20);
				}
			}
			if(result.command == GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_ACCEL){
				// A length of 7 gives six bytes (two xyz samples) and a length of 10 gives nine
				// bytes (three samples), matching the two thresholds in serializeAccelArray.
				if(data[0] == LENGTH_7_OCTET){
					result.resultData = Arrays.copyOfRange(data, 2, 8);
				}
				else if(data[0] == LENGTH_10_OCTET){
					result.resultData = Arrays.copyOfRange(data, 2, 11);
				}
			}
			if(result.command == GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_ERROR){
				// The single byte at index 2 is the opcode of the command the device rejected,
				// which serializeErrorCommand turns back into a command value.
				if(data[0] >= LENGTH_2_OCTET){ // >= 2
					result.resultData = Arrays.copyOfRange(data, 2, 3);
				}
			}

		}
		return result;
	}
	
	
	//*===============================================================================================================*/
	//*==================================================Serialize========================================================*/
	protected static int serializeTimeStamp(byte[] data){

		// Reads indexes 0 to 3 as a little-endian value. For example, {0x10, 0x27, 0, 0} gives
		// 10000. Values from 0x80000000 up come back negative.
		return (data[LENGTH_4_OCTET-1] & 0xff)<<24 | (data[LENGTH_4_OCTET-2] & 0xff)<<16 | (data[LENGTH_4_OCTET-3] & 0xff)<<8 | (data[LENGTH_4_OCTET-4] & 0xff);
	}
	protected static int serializeOfflineLogCount(byte[] data) {
		// Returns index 4 as a signed byte, so a raw 0x80 or more comes back negative.
		return data[LENGTH_5_OCTET-1];
	}
	protected static GPATTACHMENT_DEVICE_COMMAND serializeErrorCommand(byte[] data){
		GPAttachmentUtility.byteLog("DeviceCommand_ERROR_BYTE", data);
		// Expects the one-byte error payload from parseData; an unrecognised opcode maps to
		// UNKNOWN_ERROR.
		return byteToComand(data[0]);
	}

	protected static ArrayList<GPAttachmentAccel> serializeAccelArray(byte[] data){
		ArrayList<GPAttachmentAccel> accelArray = new ArrayList<GPAttachmentAccel>();

		GPAttachmentAccel accel1 = new GPAttachmentAccel();
		GPAttachmentAccel accel2 = new GPAttachmentAccel();
		GPAttachmentAccel accel3 = new GPAttachmentAccel();

		// Fewer than six bytes gives an empty list; six to eight bytes give two samples, and nine
		// or more give three. Bytes run x, y, z per sample in order.
		if(data.length >= 6){
			accel1.x = valueToGravity(data[GPAttachmentDeviceCommand.LENGTH_1_OCTET-1]);
			accel1.y = valueToGravity(data[GPAttachmentDeviceCommand.LENGTH_2_OCTET-1]);
			accel1.z = valueToGravity(data[GPAttachmentDeviceCommand.LENGTH_3_OCTET-1]);
			accel2.x = valueToGravity(data[GPAttachmentDeviceCommand.LENGTH_4_OCTET-1]);
			accel2.y = valueToGravity(data[GPAttachmentDeviceCommand.LENGTH_5_OCTET-1]);
			accel2.z = valueToGravity(data[GPAttachmentDeviceCommand.LENGTH_6_OCTET-1]);
			accelArray.add(accel1);
			accelArray.add(accel2);
			if(data.length >= 9){
				accel3.x = valueToGravity(data[GPAttachmentDeviceCommand.LENGTH_7_OCTET-1]);
				accel3.y = valueToGravity(data[GPAttachmentDeviceCommand.LENGTH_8_OCTET-1]);
				accel3.z = valueToGravity(data[GPAttachmentDeviceCommand.LENGTH_9_OCTET-1]);
				accelArray.add(accel3);
			}
		}
		return accelArray;
	}
	private static float valueToGravity(int val){
		// The signed byte is scaled so that 127 maps to ES2_MAX_GRAVITY; for example 64 gives
		// about 0.504 of it, and -128 goes slightly beyond the negative maximum.
		return ((float)val/127.0f)*GPAttachmentStatic.ES2_MAX_GRAVITY;
	}
	private static GPATTACHMENT_DEVICE_COMMAND byteToComand(byte data){
		GPATTACHMENT_DEVICE_COMMAND result;
		// Each opcode constant maps to its enum value, including 0x82, which parseData gives no
		// payload.
		switch (data){
			case OPCODE_START_ACCEL:result = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_START_ACCEL;
				break;
			case OPCODE_STOP_ACCEL:result = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_STOP_ACCEL;
				break;
			case OPCODE_START_BRUSHING:result = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_START_BRUSHING;
				break;
			case OPCODE_FINISH_BRUSHING:result = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_FINISH_BRUSHING;
				break;
			case OPCODE_GET_BRUSHING_RESULT:result = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_RESULT;
				break;
			case OPCODE_GET_BRUSHING_HISTORY:result = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY;
				break;
			case OPCODE_DELETE_BRUSHING_HISTORY:result = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_DELETE_BRUSHING_HISTORY;
				break;
			case OPCODE_SET_BRUSHING_SEQUENCE:result = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_SET_BRUSHING_SEQUENCE;
				break;
			case OPCODE_SET_BRUSHING_TIME:result = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_SET_BRUSHING_TIME;
				break;
			case OPCODE_START_UPLOAD_FIRMWARE:result = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_START_UPLOAD_FIRMWARE;
				break;
			case OPCODE_FINISH_UPLOAD_FIRMWARE:result = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_FINISH_UPLOAD_FIRMWARE;
				break;
			case OPCODE_CANCEL_UPLOAD_FIRMWARE:result = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_CANCEL_UPLOAD_FIRMWARE;
				break;
			case OPCODE_ERROR:result = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_ERROR;
				break;
			case OPCODE_GET_ACCEL:result = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_ACCEL;
				break;
			case OPCODE_GET_BRUSHING_HISTORY_INFORMATION:result = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY_INFORMATION;
				break;
			case OPCODE_5PACKET_UPLOAD_FIRMWARE:result = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_5PACKET_UPLOAD_FIRMWARE;
				break;

			// Any byte that matches no opcode is reported as UNKNOWN_ERROR instead of throwing.
			default: result = GPATTACHMENT_DEVICE_COMMAND.GPATTACHMENT_DEVICE_COMMAND_UNKNOWN_ERROR;
				 break;
		}
		return result;
	}
	
	
	public static GPAttachmentOfflineDeviceLog serializeBrushingHistory(byte[] data) {
		GPAttachmentOfflineDeviceLog log = new GPAttachmentOfflineDeviceLog();
		GPAttachmentUtility.byteLog("DeviceCommand_serializeBrushingHistory", data);
		// Any length other than 18 gives null, so callers must check for null. Of the 18 bytes,
		// only the first 10 are decoded.
		if(data.length != 18){
			log = null;
		}
		else{
			// Byte 0 is the record count and byte 1 this record's index. Bytes 2 to 5 and 6 to 9
			// are little-endian ints decoded by serializeTimeStamp.
			log.dataCount = data[0];
			log.dataIndex = data[1];
			log.timeStamp = serializeTimeStamp(Arrays.copyOfRange(data, 2, 6));
			log.totalBrushTime = serializeTimeStamp(Arrays.copyOfRange(data, 6, 10));
			GPAttachmentUtility.log("DeviceCommand", "result.dataCount:" + log.dataCount);
		}
		return log;
	}

	///*===============================================================================================================*/
	public static byte[] intoToBytes(int value) {
		// Allocates four bytes and writes value least significant byte first, so 1 becomes {1, 0,
		// 0, 0}.
		ByteBuffer byteBuffer = ByteBuffer.allocate (Integer.SIZE / Byte.SIZE);
		byteBuffer.order (ByteOrder.LITTLE_ENDIAN);
		
		return byteBuffer.putInt (value).array ();
	}
	
	
}
