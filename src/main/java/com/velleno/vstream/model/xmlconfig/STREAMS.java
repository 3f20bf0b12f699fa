/*
 * Models stream settings: three stream type names, codec and resolution capabilities, and the
 * per-stream configuration that getStreamXml serializes. The nested classes are holders with
 * public fields, and their toString methods join each label and value with no separator between
 * fields.
 */
package com.velleno.vstream.model.xmlconfig;

import java.util.List;
import java.util.Map;

public class STREAMS {
	public static final String STREAM_MAIN = "main";
	public static final String STREAM_SUB = "sub";
	public static final String STREAM_SEC = "sec";
	
	public static class CodecCapability
	{
		public String ID;
		public String Codec;
		
		public String toString()
		{
			// With ID "1" and Codec "x", this returns "ID:1Codec:x".
			return "ID:"+ID+
				   "Codec:"+Codec;	
		}
	}
	
	public static class Capability
	{
		public String ID;
		public String ResolutionWidth;
		public String ResolutionHeigth;
		public String MaxFrameRate;
		
		public String toString()
		{
			return "ID:"+ID+ "Width:"+ResolutionWidth+ "Height"+ResolutionHeigth+ "MaxRate:"+MaxFrameRate;	
		}
	}
	
	public static class StreamConfig
	{
		public String ID;
		public String StreamType;
		public String VideoCodecType;
		public String ResolutionWidth;
		public String ResolutionHeigth;
		public String FrameRate;
		public String BitrateType;
		public String Bitrate;
		public String FixedQuality;
		public String keyFrameInterval;
		/**
		 * Transport is kept in the model and printed by toString, while getStreamXml writes only
		 * Transport_RTSPURI.
		 */
		public String Transport;
		public String Transport_RTSPURI;
		
		public String toString()
		{
			return "ID:"+ID+ "StreamType:"+StreamType+ "VideoCodecType:"+VideoCodecType+ "ResolutionWidth:"+ResolutionWidth+
					"ResolutionHeigth:"+ResolutionHeigth+"FrameRate:"+FrameRate+ "BitrateType:"+BitrateType+ "Bitrate:"+Bitrate+
					"FixedQuality:"+FixedQuality+ "keyFrameInterval:"+keyFrameInterval+"Transport:"+Transport+"Transport_RTSPURI:"+Transport_RTSPURI;
		}
	}

	
	public List<CodecCapability> codecList = null;
	/**
	 * Each map in capList maps string keys to lists of Capability. Both lists stay null until they
	 * are assigned.
	 */
	public List<Map<String, List<Capability>>> capList = null;
	
	
}
