/*
 * Builds the XML bodies for device configuration by filling fixed templates with the public string
 * fields of the model objects. Each static method takes one model and passes its fields in a set
 * order to String.format, which has numbered %n$s placeholders, then returns the finished element
 * as a String. No state is kept between calls, so the methods can be called in any order. Some
 * values are written as constants instead of being read from the model, and a few methods choose
 * between template variants by a flag or by whether a field is empty. A null field is printed as
 * the text "null", because %s formats null that way.
 */
package com.velleno.vstream.model.xmlconfig;

public class PutXMLString {

	/**
	 * Builds the full Image element from 25 IMAGE fields, grouped into Scene, Basic, Color,
	 * Exposure and WhiteBlance blocks. Color Mode is fixed to manual instead of being read from
	 * the model. The placeholders are indexed, so the order of the arguments must match the
	 * numbers: the 9th argument, Basic_powerLineFrequencyMode, fills %9$s. To add a field, add a
	 * tag with the next index (%26$s) and append the argument at that same position.
	 */
	public static String getImagePutString(IMAGE image)
	{
		// SCENE
		return String.format("<Image Version=\"1.0\">\n" +
				"<ID>%1$s</ID>\n" +
				"<Scene Version=\"1.0\">\n" +
				"    <Support>%2$s</Support>\n" +
				"    <Mode>%3$s</Mode>\n" +
				"    <LDC>%4$s</LDC>\n" +
				"    <Fog>%5$s</Fog>\n" +
				"    <FogValue>%6$s</FogValue>\n" +
				"    <Corridor>%7$s</Corridor>\n" +
				"    <Gamma>%8$s</Gamma>\n" +
				"</Scene>\n" +
				"<Basic Version=\"1.0\">\n" +
				"    <powerLineFrequencyMode>%9$s</powerLineFrequencyMode>\n" +
				"    <NoiseReduce>%10$s</NoiseReduce>\n" +
				"    <BLC>%11$s</BLC>\n" +
				"    <WDR>%12$s</WDR>\n" +
				"    <FlipMode>%13$s</FlipMode>\n" +
				"</Basic>\n" +
				"<Color Version=\"1.0\">\n" +
				"    <Mode>manual</Mode>\n" +
				"    <Brightness>%14$s</Brightness>\n" +
				"    <Contrast>%15$s</Contrast>\n" +
				"    <Saturation>%16$s</Saturation>\n" +
				"    <Hue>%17$s</Hue>\n" +
				"    <Sharpness>%18$s</Sharpness>\n" +
				"</Color>\n" +
				"<Exposure Version=\"1.0\">\n" +
				"    <IrisType>%19$s</IrisType>\n" +
				"    <shutter>%20$s</shutter>\n" +
				"    <Gain>%21$s</Gain>\n" +
				"    <Shuttermode>%22$s</Shuttermode>\n" +
				"</Exposure>\n" +
				"<WhiteBlance Version=\"1.0\">\n" +
				"    <Mode>%23$s</Mode>\n" +
				"    <GainRed>%24$s</GainRed>\n" +
				"    <GainBlue>%25$s</GainBlue>\n" +
				"</WhiteBlance>\n" +
				"</Image>", image.ID,
				image.Scene_Support,
				image.Scene_Mode,
				image.Scene_LDC,
				image.Scene_Fog,
				image.Scene_FogValue,
				image.Scene_Corridor,
				image.Scene_Gamma,

				image.Basic_powerLineFrequencyMode,
				image.Basic_NoiseReduce,
				image.Basic_BLC,
				image.Basic_WDR,
				image.Basic_FlipMode,

				image.Color_Brightness,
				image.Color_Contrast,
				image.Color_Saturation,
				image.Color_Hue,
				image.Color_Sharpness,

				image.Exposure_IrisType,
				image.Exposure_shutter,
				image.Exposure_Gain,
				image.Exposure_Shuttermode,

				image.WhiteBlance_Mode,
				image.WhiteBlance_GainRed,
				image.WhiteBlance_GainBlue);
	}
	
	/**
	 * Wraps the seven IRCUT fields in an IrCutFillter element, with one child per field in the
	 * order they are passed. Tag names are emitted exactly as spelled here, so renaming one
	 * changes the output.
	 */
	public static String getIrcutXML(IRCUT ircut)
	{
		return String.format("<IrCutFillter Version=\"1.0\">\n"+
				"<Mode>%1$s</Mode>\n"+
				"<DayStartTime>%2$s</DayStartTime>\n"+
				"<DayEndTime>%3$s</DayEndTime>\n"+
				"<Sensitivity>%4$s</Sensitivity>\n"+
				"<SwitchTime>%5$s</SwitchTime>\n"+
				"<IrCutReverse>%6$s</IrCutReverse>\n"+
				"<ColorLastTime>%7$s</ColorLastTime>\n"+
				"</IrCutFillter>",
				ircut.Mode,
				ircut.DayStartTime,
				ircut.DayEndTime,
				ircut.Sensitivity,
				ircut.SwitchTime,
				ircut.IrCutReverse,
				ircut.ColorLastTime
				);
	}
	
	/**
	 * Emits only the Basic block. It has the same five tags and the same field order as the Basic
	 * section inside getImagePutString, so the two templates must be edited together to stay
	 * consistent.
	 */
	public static String getWDR(IMAGE image)
	{
		return String.format(
				"<Basic Version=\"1.0\">\n"+
						"    <powerLineFrequencyMode>%1$s</powerLineFrequencyMode>\n"+
						"    <NoiseReduce>%2$s</NoiseReduce>\n"+
						"    <BLC>%3$s</BLC>\n"+
						"    <WDR>%4$s</WDR>\n"+
						"    <FlipMode>%5$s</FlipMode>\n"+
				"</Basic>",
				image.Basic_powerLineFrequencyMode,
				image.Basic_NoiseReduce,
				image.Basic_BLC,
				image.Basic_WDR,
				image.Basic_FlipMode
				);
	}
	
	/**
	 * Writes the input method, input codec and the two volume levels from AUDIO as children of an
	 * AudioStream element.
	 */
	public static String getAudio(AUDIO audio)
	{
		return String.format("<AudioStream Version=\"1.0\">\n"+
			"<AudioInMethod>%1$s</AudioInMethod>\n"+
			"<AudioInCodec>%2$s</AudioInCodec>\n"+
			"<AudioInVolume>%3$s</AudioInVolume>\n"+
			"<AudioOutVolume>%4$s</AudioOutVolume>\n"+
		"</AudioStream>",
		audio.AudioInMethod,
		audio.AudioInCodec,
		audio.AudioInVolume,
		audio.AudioOutVolume
		);		
	}
	
	//get Time XML
	public static String getTimeXml(TIME time)
	{
		// Writes DateTimeFormat, TimeFormat and SystemTime, in that order, inside a Time element.
		// TIME fields start null, so an unset field comes out as "null".
		return String.format("<Time Version=\"1.0\">\n"+
				"<DateTimeFormat>%1$s</DateTimeFormat>\n"+
				"<TimeFormat>%2$s</TimeFormat>\n"+
				"<SystemTime>%3$s</SystemTime>\n"+
				"</Time>", 
				time.DateTimeFormat,
				time.TimeFormat,
				time.SystemTime);
	}
	
	//get Time NTP XML
	public static String getTimeNTPXml(TIME_NTP ntp)
	{
		// Writes the four TIME_NTP fields. A newly constructed TIME_NTP gives Enable false and
		// empty ServerName, TimeZone and TimeSyncInterval.
		return String.format("<NTP Version=\"1.0\">\n"+
				"<Enable>%1$s</Enable>\n"+
				"<ServerName>%2$s</ServerName>\n"+
				"<TimeZone>%3$s</TimeZone>\n"+
				"<TimeSyncInterval>%4$s</TimeSyncInterval>\n"+
				"</NTP>",
				ntp.Enable,
				ntp.ServerName,
				ntp.TimeZone,
				ntp.TimeSyncInterval);
	}
	
	/**
	 * Builds a Motion element. Its Trigger section holds the Mail, Ftp, Snapshot and Record
	 * enables from MOVE, with SnapshotMask and RecordMask fixed to 1. A Schedule follows, with the
	 * AllDay flag and seven TimeBlock entries.
	 */
	public static String getAlarmMoveXml2(MOVE move)
	{
		StringBuffer strbuf = new StringBuffer();
		if(move.regionList != null && move.regionList.size() > 0)
		{
			for(int i=0; i<move.regionList.size(); i++)
			{
				MOVE.Region reg = move.regionList.get(i);
				strbuf.append(String.format("   <Region Version=\"1.0\">\n"+
					   "   <ID>%1$s</ID>\n"+
					   "   <TopLeftX>%2$s</TopLeftX>\n"+
					   "   <TopLeftY>%3$s</TopLeftY>\n"+
					   "   <BottomRightX>%4$s</BottomRightX>\n"+
					   "   <BottomRightY>%5$s</BottomRightY>\n"+
					   "   </Region>\n",
					   reg.ID,
					   reg.TopLeftX,
					   reg.TopLeftY,
					   reg.BottomRightX,
					   reg.BottomRightY));
			}
		}
		
		// A Push block is written only when push is non-null and non-empty. Push "true" adds <Push
		// Version="1.0"><Enable>true</Enable></Push> between Record and </Trigger>, while null or
		// "" leaves Push out entirely.
		if(move.push!= null && move.push.length() > 0)
		{
			// Three format results are joined here, and each is numbered from its own %1$s. The
			// third template begins with </Trigger>, so the Push block lands inside Trigger.
			return String.format("<Motion Version=\"1.0\">\n"+	
						"<Enable>%1$s</Enable>\n"+
						"<Senstive>%2$s</Senstive>\n"+
						"<Trigger Version=\"1.0\">\n"+

						"   <Mail Version=\"1.0\">\n"+
						"   <Enable>%3$s</Enable>\n"+
						"   </Mail>\n"+
						
						"   <Ftp Version=\"1.0\">\n"+
						"   <Enable>%4$s</Enable>\n"+
						"   </Ftp>\n"+
						
						"   <Snapshot Version=\"1.0\">\n"+
						"   <Enable>%5$s</Enable>\n"+
						"<SnapshotMask>1</SnapshotMask>"+
						"   </Snapshot>\n"+
						
						"   <Record Version=\"1.0\">\n"+
						"   <Enable>%6$s</Enable>\n"+
						"<RecordMask>1</RecordMask>"+
						"   </Record>\n",
						move.enable,
						move.senstive,
						move.mail,
						move.ftp,
						move.snapshot,
						move.record)+
	
						
						String.format("<Push Version=\"1.0\">\n"+
						"   <Enable>%1$s</Enable>\n"+
						"   </Push>\n",
						 move.push)+
	
						
						String.format("</Trigger>\n"+
						"<Schedule Version=\"1.0\">\n"+
						"   <AllDay>%1$s</AllDay>\n"+
						"   <TimeBlockList Version=\"1.0\">\n"+
						"       <TimeBlock_0>%2$s</TimeBlock_0>\n"+
						"       <TimeBlock_1>%3$s</TimeBlock_1>\n"+
						"       <TimeBlock_2>%4$s</TimeBlock_2>\n"+
						"       <TimeBlock_3>%5$s</TimeBlock_3>\n"+
						"       <TimeBlock_4>%6$s</TimeBlock_4>\n"+
						"       <TimeBlock_5>%7$s</TimeBlock_5>\n"+
						"       <TimeBlock_6>%8$s</TimeBlock_6>\n"+
						"   </TimeBlockList>\n"+
						"</Schedule>\n",
						move.allday,
						move.timeBlock_0,
						move.timeBlock_1,
						move.timeBlock_2,
						move.timeBlock_3,
						move.timeBlock_4,
						move.timeBlock_5,
						move.timeBlock_6)+
				"</Motion>";
			
		}
		else
		{
			
			// Produces the same Motion document as the branch above, minus the Push block. Any
			// change to the shared parts must be made in both branches.
			return String.format("<Motion Version=\"1.0\">\n"+	
					"<Enable>%1$s</Enable>\n"+
					"<Senstive>%2$s</Senstive>\n"+
					"<Trigger Version=\"1.0\">\n"+

					"   <Mail Version=\"1.0\">\n"+
					"   <Enable>%3$s</Enable>\n"+
					"   </Mail>\n"+
					
					"   <Ftp Version=\"1.0\">\n"+
					"   <Enable>%4$s</Enable>\n"+
					"   </Ftp>\n"+
					
					"   <Snapshot Version=\"1.0\">\n"+
					"   <Enable>%5$s</Enable>\n"+
					"<SnapshotMask>1</SnapshotMask>"+
					"   </Snapshot>\n"+
					
					"   <Record Version=\"1.0\">\n"+
					"   <Enable>%6$s</Enable>\n"+
					"<RecordMask>1</RecordMask>"+
					"   </Record>\n",
					move.enable,
					move.senstive,
					move.mail,
					move.ftp,
					move.snapshot,
					move.record)+
					String.format("</Trigger>\n"+
					"<Schedule Version=\"1.0\">\n"+
					"   <AllDay>%1$s</AllDay>\n"+
					"   <TimeBlockList Version=\"1.0\">\n"+
					"       <TimeBlock_0>%2$s</TimeBlock_0>\n"+
					"       <TimeBlock_1>%3$s</TimeBlock_1>\n"+
					"       <TimeBlock_2>%4$s</TimeBlock_2>\n"+
					"       <TimeBlock_3>%5$s</TimeBlock_3>\n"+
					"       <TimeBlock_4>%6$s</TimeBlock_4>\n"+
					"       <TimeBlock_5>%7$s</TimeBlock_5>\n"+
					"       <TimeBlock_6>%8$s</TimeBlock_6>\n"+
					"   </TimeBlockList>\n"+
					"</Schedule>\n",
					move.allday,
					move.timeBlock_0,
					move.timeBlock_1,
					move.timeBlock_2,
					move.timeBlock_3,
					move.timeBlock_4,
					move.timeBlock_5,
					move.timeBlock_6)+
			"</Motion>";
		}
			
		
	}
	
	//get ALARM_MOVE XML
	public static String getAlarmMoveXml(MOVE move)
	{
		// Unlike getAlarmMoveXml2, this method always writes push into a Push block, even when
		// push is empty. NotifyAMS, BeepAlert and FullScreen get empty Enable elements. The PTZ
		// block is a constant with Enable false and one empty PTZAction. SnapshotMask and
		// RecordMask are empty, and MotionRegionList is written with no regions. Seven MOVE fields
		// fill the Trigger template and eight fill the Schedule template, each numbered from %1$s.
		return String.format("<Motion Version=\"1.0\">\n"+	
						"<Enable>%1$s</Enable>\n"+
						"<Senstive>%2$s</Senstive>\n"+
						"<Trigger Version=\"1.0\">\n"+
						
						"<NotifyAMS Version=\"1.0\">\n"+
						"<Enable/>\n"+
						"</NotifyAMS>\n"+
			
						"<BeepAlert Version=\"1.0\">\n"+
						"<Enable/> \n"+
						"</BeepAlert>\n"+
			
						"<FullScreen Version=\"1.0\">\n"+
						"<Enable/>\n"+
						"</FullScreen>" +

						"<Mail Version=\"1.0\">\n"+
						"<Enable>%3$s</Enable>\n"+
						"</Mail>\n"+
						
						"<Ftp Version=\"1.0\">\n"+
						"<Enable>%4$s</Enable>\n"+
						"</Ftp>\n"+
						
						"<Push Version=\"1.0\">\n"+
						"<Enable>%5$s</Enable>\n"+
						"</Push>\n"+
						
						"<Snapshot Version=\"1.0\">\n"+
						"<Enable>%6$s</Enable>\n"+
						"<SnapshotMask/>"+
						"</Snapshot>\n"+
						
						"<Record Version=\"1.0\">\n"+
						"<Enable>%7$s</Enable>\n"+
						"<RecordMask/>"+
						"</Record>\n",
						move.enable,
						move.senstive,
						move.mail,
						move.ftp,
						move.push,
						move.snapshot,
						move.record)+
						
						"<PTZ Version=\"1.0\">  \n"+
						"<Enable>false</Enable>\n"+
						"<PTZActionList Version=\"1.0\">\n"+
						"<PTZAction Version=\"1.0\">\n"+
						"<ChannelID/>\n"+
						"<ActionName/>\n"+
						"<ActionNum/>\n"+
						"</PTZAction>\n"+
						"</PTZActionList>\n"+
						"</PTZ>"+
						
						String.format("</Trigger>\n"+
						"<Schedule Version=\"1.0\">\n"+
						"   <AllDay>%1$s</AllDay>\n"+
						"   <TimeBlockList Version=\"1.0\">\n"+
						"       <TimeBlock_0>%2$s</TimeBlock_0>\n"+
						"       <TimeBlock_1>%3$s</TimeBlock_1>\n"+
						"       <TimeBlock_2>%4$s</TimeBlock_2>\n"+
						"       <TimeBlock_3>%5$s</TimeBlock_3>\n"+
						"       <TimeBlock_4>%6$s</TimeBlock_4>\n"+
						"       <TimeBlock_5>%7$s</TimeBlock_5>\n"+
						"       <TimeBlock_6>%8$s</TimeBlock_6>\n"+
						"   </TimeBlockList>\n"+
						"</Schedule>\n",
						move.allday,
						move.timeBlock_0,
						move.timeBlock_1,
						move.timeBlock_2,
						move.timeBlock_3,
						move.timeBlock_4,
						move.timeBlock_5,
						move.timeBlock_6)+
						
						"<MotionRegionList Version=\"1.0\">\n"+
						"</MotionRegionList>"+
				"</Motion>";
	}
	

	
/**
 * Nine RECORD_SCHEDULE fields fill StreamType, AllDay and TimeBlock_0 to TimeBlock_6 in that
 * order. The model's fields default to empty strings, so an untouched schedule produces empty
 * elements rather than "null".
 */
public static String getRecordScheXml(RECORD_SCHEDULE rd)
{
	return String.format("<RecordSchedule Version=\"1.0\">\n"+
			"<StreamType>%1$s</StreamType>\n"+
			"<Schedule Version=\"1.0\">\n"+
			"<AllDay>%2$s</AllDay>\n"+
			"<TimeBlockList Version=\"1.0\">\n"+
			"<TimeBlock_0>%3$s</TimeBlock_0>\n"+
			"<TimeBlock_1>%4$s</TimeBlock_1>\n"+
			"<TimeBlock_2>%5$s</TimeBlock_2>\n"+
			"<TimeBlock_3>%6$s</TimeBlock_3>\n"+
			"<TimeBlock_4>%7$s</TimeBlock_4>\n"+
			"<TimeBlock_5>%8$s</TimeBlock_5>\n"+
			"<TimeBlock_6>%9$s</TimeBlock_6>\n"+
			"</TimeBlockList>\n"+
			"</Schedule>\n"+
			"</RecordSchedule>",
			rd.StreamType,
			rd.AllDay,
			rd.TimeBlock_0,
			rd.TimeBlock_1,
			rd.TimeBlock_2,
			rd.TimeBlock_3,
			rd.TimeBlock_4,
			rd.TimeBlock_5,
			rd.TimeBlock_6);
}

	/**
	 * The flag picks which trigger is written: 0 gives HddError, 1 gives IilegalAccess and 2 gives
	 * Brokenline. Any other value, such as 3 or -1, falls through to HddFull. Each variant writes
	 * the same body from that trigger's Notify, BeepAlert and Mail fields, with FullScreen fixed
	 * to false.
	 */
	public static String getExceptionXml(EXCEPTION ex, int flag)
	{
		if(flag == 0)
		{
			// The opening tag is split around the format call: this literal ends with the element
			// name, and the template starts with its Version attribute. The tag name therefore
			// appears both here and in the closing literal, and both must change together.
			return "<exception Version='1.0'><TriggerHddError"
					+
					String.format(" Version=\"1.0\">\n"+
							"<NotifyAMS Version=\"1.0\">\n"+
							"    <Enable>%1$s</Enable>\n"+
							"</NotifyAMS>\n"+
							"<BeepAlert Version=\"1.0\">\n"+
							"    <Enable>%2$s</Enable>\n"+
							"</BeepAlert>\n" +
							"<FullScreen Version='1.0'>" +
							"<Enable>false</Enable>" +
							"</FullScreen>" +
							"<Mail Version=\"1.0\">\n"+
							"    <Enable>%3$s</Enable>\n"+
							"</Mail>\n",
							ex.HddError_Notify,
							ex.HddError_BeepAlert,
							ex.HddError_Mail)+
							"</TriggerHddError></exception>";
		}
		else if(flag == 1)
		{
			// Same body as the HddError case, filled from the three IilegalAccess fields and
			// closed with the matching tag name.
			return "<exception Version='1.0'><TriggerIilegalAccess"
					+
					String.format(" Version=\"1.0\">\n"+
							"<NotifyAMS Version=\"1.0\">\n"+
							"    <Enable>%1$s</Enable>\n"+
							"</NotifyAMS>\n"+
							"<BeepAlert Version=\"1.0\">\n"+
							"    <Enable>%2$s</Enable>\n"+
							"</BeepAlert>\n" +
							"<FullScreen Version='1.0'>" +
							"<Enable>false</Enable>" +
							"</FullScreen>" +
							"<Mail Version=\"1.0\">\n"+
							"    <Enable>%3$s</Enable>\n"+
							"</Mail>\n",
							ex.IilegalAccess_Notify,
							ex.IilegalAccess_BeepAlert,
							ex.IilegalAccess_Mail)+
							"</TriggerIilegalAccess></exception>";
		}
		else if(flag == 2)
		{
			// Same body again, filled from the three Brokenline fields.
			return "<exception Version='1.0'><TriggerBrokenline"
					+
					String.format(" Version=\"1.0\">\n"+
							"<NotifyAMS Version=\"1.0\">\n"+
							"    <Enable>%1$s</Enable>\n"+
							"</NotifyAMS>\n"+
							"<BeepAlert Version=\"1.0\">\n"+
							"    <Enable>%2$s</Enable>\n"+
							"</BeepAlert>\n" +
							"<FullScreen Version='1.0'>" +
							"<Enable>false</Enable>" +
							"</FullScreen>" +
							"<Mail Version=\"1.0\">\n"+
							"    <Enable>%3$s</Enable>\n"+
							"</Mail>\n",
							ex.Brokenline_Notify,
							ex.Brokenline_BeepAlert,
							ex.Brokenline_Mail)+
							"</TriggerBrokenline></exception>";
		}
		
		// Reached for every flag other than 0, 1 and 2.
		return "<exception Version='1.0'><TriggerHddFull"
				+
				String.format(" Version=\"1.0\">\n"+
						"<NotifyAMS Version=\"1.0\">\n"+
						"    <Enable>%1$s</Enable>\n"+
						"</NotifyAMS>\n"+
						"<BeepAlert Version=\"1.0\">\n"+
						"    <Enable>%2$s</Enable>\n"+
						"</BeepAlert>\n" +
						"<FullScreen Version='1.0'>" +
						"<Enable>false</Enable>" +
						"</FullScreen>" +
						"<Mail Version=\"1.0\">\n"+
						"    <Enable>%3$s</Enable>\n"+
						"</Mail>\n",
						ex.HddFull_Notify,
						ex.HddFull_BeepAlert,
						ex.HddFull_Mail)+
						"</TriggerHddFull></exception>";
	}
	
	
	
	
	/**
	 * Writes the StreamConfig values as flat children. Of the two transport fields, only
	 * Transport_RTSPURI is written, nested in a Transport element.
	 */
	public static String getStreamXml(STREAMS.StreamConfig s)
	{
		return String.format("<StreamConfig Version=\"1.0\">\n"+
			"<ID>%1$s</ID>\n"+
			"<StreamType>%2$s</StreamType>\n"+
			"<VideoCodecType>%3$s</VideoCodecType>\n"+
			"<ResolutionWidth>%4$s</ResolutionWidth>\n"+
			"<ResolutionHeigth>%5$s</ResolutionHeigth>\n"+
			"<FrameRate>%6$s</FrameRate>\n"+
			"<BitrateType>%7$s</BitrateType>\n"+
			"<Bitrate>%8$s</Bitrate>\n"+
			"<FixedQuality>%9$s</FixedQuality>\n"+
			"<keyFrameInterval>%10$s</keyFrameInterval>\n"+
			"<Transport Version=\"1.0\">\n"+
			"<RTSPURI>%11$s</RTSPURI>\n"+
			"</Transport>\n"+
			"</StreamConfig>",
			s.ID,
			s.StreamType,
			s.VideoCodecType,
			s.ResolutionWidth,
			s.ResolutionHeigth,
			s.FrameRate,
			s.BitrateType,
			s.Bitrate,
			s.FixedQuality,
			s.keyFrameInterval,
			s.Transport_RTSPURI);
	}
	
	
	
	public static String getMove_RegionsXml(MOVE_REGIONSV2 reg)
	{
		// Writes twelve entries, RegionX_0 to RegionX_11, each filled from the field of the same
		// name. Unlike the other elements here, this one has no Version attribute, and it ends
		// with a newline.
		return String.format("<MotionRegionListV2>\n"+
			    "<RegionX_0>%1$s</RegionX_0>\n"+
			    "<RegionX_1>%2$s</RegionX_1>\n"+
			    "<RegionX_2>%3$s</RegionX_2>\n"+
			    "<RegionX_3>%4$s</RegionX_3>\n"+
			    "<RegionX_4>%5$s</RegionX_4>\n"+
			    "<RegionX_5>%6$s</RegionX_5>\n"+
			    "<RegionX_6>%7$s</RegionX_6>\n"+
			    "<RegionX_7>%8$s</RegionX_7>\n"+
			    "<RegionX_8>%9$s</RegionX_8>\n"+
			    "<RegionX_9>%10$s</RegionX_9>\n"+
			    "<RegionX_10>%11$s</RegionX_10>\n"+
			    "<RegionX_11>%12$s</RegionX_11>\n"+
				"</MotionRegionListV2>\n",
				reg.RegionX_0,
				reg.RegionX_1,
				reg.RegionX_2,
				reg.RegionX_3,
				reg.RegionX_4,
				reg.RegionX_5,
				reg.RegionX_6,
				reg.RegionX_7,
				reg.RegionX_8,
				reg.RegionX_9,
				reg.RegionX_10,
				reg.RegionX_11);
	}
	
	
	public static String getTimeDSTXml(DST dst)
	{
		// Writes the seven DST fields. Both the date-mode and the week-mode start and stop values
		// are always included, whatever Mode holds.
		return String.format("<DST Version=\"1.0\">\n"+
			"<Enable>%1$s</Enable>\n"+
			"<Mode>%2$s</Mode>\n"+
			"<TimeDifference>%3$s</TimeDifference>\n"+
			"<DateModeStart>%4$s</DateModeStart>\n"+
			"<DateModeStop>%5$s</DateModeStop>\n"+
			"<WeekModeStart>%6$s</WeekModeStart>\n"+
			"<WeekModeStop>%7$s</WeekModeStop>\n"+
			"</DST>",
			dst.Enable,
			dst.Mode,
			dst.TimeDifference,
			dst.DateModeStart,
			dst.DateModeStop,
			dst.WeekModeStart,
			dst.WeekModeStop);
	}

	
	public static String getCaptureXml(CAPTURE cap)
	{
		// Writes the FTP and SD timed-capture settings as two sibling blocks, each with an Enable
		// flag and a TimeInterval.
		return String.format("<TimedCaptureConfig Version=\"1.0\">\n"+
			"<TimedCaptureFTP Version=\"1.0\">\n"+
			"<Enable>%1$s</Enable>\n"+
			"<TimeInterval>%2$s</TimeInterval>\n"+
			"</TimedCaptureFTP>\n"+
			"<TimedCaptureSD Version=\"1.0\">\n"+
			"<Enable>%3$s</Enable>\n"+
			"<TimeInterval>%4$s</TimeInterval>\n"+
			"</TimedCaptureSD>\n"+
			"</TimedCaptureConfig>",
			cap.TimedCaptureFTP_Enable,
			cap.TimedCaptureFTP_TimeInterval,
			cap.TimedCaptureSD_Enable,
			cap.TimedCaptureSD_TimeInterval);
	}
	
	
	/**
	 * Builds one Region element for each entry of mo.list, in list order, then wraps them in
	 * Mosaic with the Enable value and a MosaicRegionList. mo.list must not be null, because its
	 * size is read directly. An empty list yields an empty MosaicRegionList.
	 */
	public static String getMosaicString(MOSAIC mo)
	{
		StringBuffer strbuf = new StringBuffer();
		MOSAIC.Mosaic_Region mr;
		
		for(int i=0; i<mo.list.size(); i++)
		{
			mr = mo.list.get(i);
			
			// Regions are appended back to back with no newline between them, so two regions give
			// ...</Region><Region Version="1.0">...
			strbuf.append(
					String.format("<Region Version=\"1.0\">\n"+
							"<ID>%1$s</ID>\n"+
							"<TopLeftX>%2$s</TopLeftX>\n"+
							"<TopLeftY>%3$s</TopLeftY>\n"+
							"<BottomRightX>%4$s</BottomRightX>\n"+
							"<BottomRightY>%5$s</BottomRightY>\n"+
							"</Region>",
							mr.ID,
							mr.TopLeftX,
							mr.TopLeftY,
							mr.BottomRightX,
							mr.BottomRightY)
					);
		}
		
		// Only Enable goes through String.format here. The prebuilt region markup and the closing
		// tags are appended as plain strings.
		return String.format("<Mosaic Version=\"1.0\">\n"+
			"<Enable>%1$s</Enable>\n"+
			"<MosaicRegionList Version=\"1.0\">\n", mo.Enable)+
			strbuf.toString()+
			"</MosaicRegionList>\n"+
			"</Mosaic>";
	}
}
