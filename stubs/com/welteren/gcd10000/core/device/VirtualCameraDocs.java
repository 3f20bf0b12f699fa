/*
 * Builds, once when the class is loaded, a map from cmd902 path patterns to factory XML documents,
 * and seed prepends a UTF-8 XML declaration to each one before storing it. SEEDS is a
 * LinkedHashMap, so iterating it follows the order of the seed calls, and seeding a path a second
 * time would replace the earlier document. The device capability document is stored twice: under
 * the plain path with {n} already replaced by 1, and under the numbered pattern with {n} left in
 * place. Shared fragments are built once and reused: the all-day week schedule, the set of
 * exception triggers and the interface address block. Loops generate the twelve V2 motion regions
 * and the seven record-schedule days.
 */
package com.welteren.gcd10000.core.device;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the configuration a camera keeps: the factory document for each cmd902 GET path
 * of the virtual camera (P2PNewDev). Paths are patterns in which {n} stands for any number, and
 * "{n}" in a document is replaced by the number that the request had.
 */
final class VirtualCameraDocs {

    static final Map<String, String> SEEDS = new LinkedHashMap<>();

    private static void seed(String path, String xml) {
        SEEDS.put(path, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml);
    }

    private static final String WEEK = "<AllDay>true</AllDay><TimeBlockList>"
            + "<TimeBlock_0>00:00-23:59</TimeBlock_0><TimeBlock_1>00:00-23:59</TimeBlock_1>"
            + "<TimeBlock_2>00:00-23:59</TimeBlock_2><TimeBlock_3>00:00-23:59</TimeBlock_3>"
            + "<TimeBlock_4>00:00-23:59</TimeBlock_4><TimeBlock_5>00:00-23:59</TimeBlock_5>"
            + "<TimeBlock_6>00:00-23:59</TimeBlock_6></TimeBlockList>";

    private static final String TRIGGER = "<BeepAlert><Enable>false</Enable></BeepAlert>"
            + "<Mail><Enable>false</Enable></Mail><NotifyAMS><Enable>true</Enable></NotifyAMS>";

    static {
        String device = "<Device Version=\"1.0\">"
                + "<FunctionList><_4G>false</_4G><cloud_upgrade>true</cloud_upgrade></FunctionList>"
                + "<FunctionListAboutChannel><ChannelList><Channel ID=\"{n}\"><ColorNight>true</ColorNight>"
                + "<IntelligentNight>true</IntelligentNight><MotionSenstive><Highest>true</Highest><High>true</High>"
                + "<Middle>true</Middle><Low>true</Low><Lowest>true</Lowest></MotionSenstive></Channel></ChannelList>"
                + "</FunctionListAboutChannel>"
                + "<FunctionListSdCard><fast_playback>false</fast_playback></FunctionListSdCard>"
                + "<BoardInfo><Manufactory>VCAM</Manufactory></BoardInfo>"
                + "<SubHistoryStreamSupport>TRUE</SubHistoryStreamSupport></Device>";
        seed("/System/DeviceCap", device.replace("{n}", "1"));
        seed("/System/DeviceCap/{n}", device);
        seed("/System/Time", "<Time Version=\"1.0\"><DateTimeFormat>YYYYMMDDWhhmmss</DateTimeFormat>"
                + "<TimeFormat>24hour</TimeFormat><SystemTime>20240101T000000</SystemTime></Time>");
        seed("/System/NTP", "<NTP Version=\"1.0\"><Enable>true</Enable><ServerName>pool.ntp.org</ServerName>"
                + "<TimeZone>CST-08:00:00</TimeZone><TimeSyncInterval>24</TimeSyncInterval></NTP>");
        seed("/System/DST", "<DST Version=\"1.0\"><Enable>false</Enable><Mode>week</Mode>"
                + "<TimeDifference>3600</TimeDifference><DateModeStart>20240301T020000</DateModeStart>"
                + "<DateModeStop>20241001T020000</DateModeStop><WeekModeStart>3-0-0-2-0-0</WeekModeStart>"
                + "<WeekModeStop>10-0-0-2-0-0</WeekModeStop></DST>");
        seed("/System/Exception", "<exception Version=\"1.0\">"
                + "<TriggerHddError>" + TRIGGER + "</TriggerHddError>"
                + "<TriggerIilegalAccess>" + TRIGGER + "</TriggerIilegalAccess>"
                + "<TriggerBrokenline>" + TRIGGER + "</TriggerBrokenline>"
                + "<TriggerHddFull>" + TRIGGER + "</TriggerHddFull></exception>");
        seed("/System/CloudUpgradeFirmwareList", "<FirmwareList Version=\"1.0\"><Firmware><Name>vcam-1.0.1.bin</Name>"
                + "<Version>V1.0.1 20240601</Version><TotalSize>4194304</TotalSize>"
                + "<Desc>&lt;langEn&gt;Fixes&lt;/langEn&gt;&lt;langCn&gt;Fixes&lt;/langCn&gt;</Desc></Firmware></FirmwareList>");
        seed("/System/CloudUpgradeDownloadStatus", "<Status Version=\"1.0\"><Status>0</Status>"
                + "<TotalSize>0</TotalSize><SentSize>0</SentSize><Passport></Passport></Status>");
        seed("/System/CloudUpgradeResult", "<UpgradeStatus Version=\"1.0\"><Status>0</Status>"
                + "<Passport></Passport><FirmwareName></FirmwareName></UpgradeStatus>");
        seed("/Pictures/{n}/Motion", "<Motion Version=\"1.0\"><Enable>false</Enable><Senstive>middle</Senstive>"
                + "<Trigger><Mail><Enable>false</Enable></Mail><Ftp><Enable>false</Enable></Ftp>"
                + "<Snapshot><Enable>false</Enable></Snapshot><Record><Enable>true</Enable></Record>"
                + "<Push><Enable>true</Enable></Push></Trigger>"
                + "<Schedule>" + WEEK + "</Schedule>"
                + "<MotionRegionList><Region><ID>1</ID><TopLeftX>0</TopLeftX><TopLeftY>0</TopLeftY>"
                + "<BottomRightX>100</BottomRightX><BottomRightY>100</BottomRightY></Region></MotionRegionList></Motion>");
        StringBuilder regions = new StringBuilder("<MotionRegionListV2>");
        for (int i = 0; i < 12; i++) {
            regions.append("<RegionX_").append(i).append(">0</RegionX_").append(i).append('>');
        }
        seed("/Pictures/{n}/Motion/RegionsV2", regions.append("</MotionRegionListV2>").toString());
        seed("/Pictures/{n}/OSD", "<OSD Version=\"1.0\"><DisplayName><Enable>true</Enable><PosX>0</PosX>"
                + "<PosY>0</PosY><Name>Camera {n}</Name></DisplayName>"
                + "<DisplayTime><Enable>true</Enable><PosX>0</PosX><PosY>90</PosY></DisplayTime></OSD>");
        seed("/Pictures/{n}/Mosaic", "<Mosaic Version=\"1.0\"><Enable>false</Enable>"
                + "<MosaicRegionList></MosaicRegionList></Mosaic>");
        seed("/Network/Email", "<EMail Version=\"1.0\"><Enable>false</Enable>"
                + "<SMTPTLSConfig><SMTPTLS>off</SMTPTLS></SMTPTLSConfig><SMTPPort>25</SMTPPort>"
                + "<SMTPServer></SMTPServer><SenderEmailAddress></SenderEmailAddress>"
                + "<SenderEmailPassword></SenderEmailPassword><Topic>Alarm</Topic><Message></Message>"
                + "<AttachedSnapshot>false</AttachedSnapshot><ReceiverList></ReceiverList>"
                + "<RefreshIntervals>60</RefreshIntervals></EMail>");
        seed("/Network/FTP", "<FTP Version=\"1.0\"><Enable>false</Enable><UserName></UserName>"
                + "<IPAddress></IPAddress><Port>21</Port><TransferContentTypeMask>1</TransferContentTypeMask>"
                + "<FTPMode>PORT</FTPMode><StorageDirectory>/</StorageDirectory><Status>0</Status></FTP>");
        seed("/Network/P2PV2", "<P2PList Version=\"1.0\"><P2P><ID>1</ID><UUID>{did}#push</UUID></P2P></P2PList>");
        String address = "<IPAddress><ipVersion>v4</ipVersion><ipAddress>127.0.0.1</ipAddress>"
                + "<SubnetMask>255.0.0.0</SubnetMask><Gateway>127.0.0.1</Gateway>"
                + "<MacAddress>02:00:00:00:00:01</MacAddress><IPAdaptive>false</IPAdaptive>"
                + "<DHCP><Enable>false</Enable></DHCP>"
                + "<DNS><Enable>false</Enable><PrimaryDNS>127.0.0.1</PrimaryDNS><SecondaryDNS></SecondaryDNS></DNS></IPAddress>";
        seed("/Network/Interfaces", "<InterfaceList Version=\"1.0\"><Interface><ID>1</ID>"
                + "<NetworkCardMode>wired</NetworkCardMode>" + address + "</Interface></InterfaceList>");
        seed("/Network/Interfaces/{n}/IPAddress", address);
        seed("/Network/Interfaces/{n}/4GCardInfo", "<_4GCardInfo Version=\"1.0\"><IMSI>001010000000001</IMSI><IMEI>350000000000001</IMEI>"
                + "<ACT>LTE</ACT><Operator>Test Network</Operator><Band>B3</Band></_4GCardInfo>");
        seed("/Network/Interfaces/{n}/4GCardCfg", "<_4GCardCfg Version=\"1.0\"><APNMode>auto</APNMode>"
                + "<APNServer></APNServer><APNUserName></APNUserName><APNPassword></APNPassword>"
                + "<RegisterStatus>0</RegisterStatus><SignalVal>0</SignalVal><EnableModWander>false</EnableModWander></_4GCardCfg>");
        seed("/Images/{n}/IrCutFilter", "<IrCutFillter Version=\"1.0\"><Mode>auto</Mode>"
                + "<DayStartTime>06:00</DayStartTime><DayEndTime>18:00</DayEndTime><Sensitivity>50</Sensitivity>"
                + "<SwitchTime>5</SwitchTime><IrCutReverse>false</IrCutReverse><ColorLastTime>60</ColorLastTime></IrCutFillter>");
        seed("/Images/{n}", "<Image Version=\"1.0\"><ID>{n}</ID><Scene><Support>false</Support><Mode>auto</Mode>"
                + "<LDC>close</LDC><Fog>close</Fog><FogValue>0</FogValue><Corridor>close</Corridor><Gamma>0</Gamma></Scene>"
                + "<Basic><powerLineFrequencyMode>50HZ</powerLineFrequencyMode><NoiseReduce>close</NoiseReduce>"
                + "<BLC>close</BLC><WDR>close</WDR><FlipMode>close</FlipMode></Basic>"
                + "<Color><Mode>manual</Mode><Brightness>50</Brightness><Contrast>50</Contrast><Saturation>50</Saturation>"
                + "<Hue>50</Hue><Sharpness>50</Sharpness></Color>"
                + "<Exposure><IrisType>auto</IrisType><shutter>0</shutter><Gain>0</Gain><Shuttermode>auto</Shuttermode></Exposure>"
                + "<WhiteBlance><Mode>auto</Mode><GainRed>50</GainRed><GainBlue>50</GainBlue></WhiteBlance></Image>");
        seed("/Streams/{n}/{n}", "<StreamConfig Version=\"1.0\"><ID>{n}</ID><StreamType>video</StreamType>"
                + "<VideoCodecType>H.264</VideoCodecType><ResolutionWidth>320</ResolutionWidth>"
                + "<ResolutionHeigth>240</ResolutionHeigth><FrameRate>1000</FrameRate><BitrateType>CBR</BitrateType>"
                + "<Bitrate>512</Bitrate><FixedQuality>middle</FixedQuality><keyFrameInterval>20</keyFrameInterval>"
                + "<Transport><RTSPURI>/live/{n}</RTSPURI></Transport></StreamConfig>");
        seed("/Streams/{n}/CapabilityV2", "<StreamCapability Version=\"1.0\">"
                + "<MainStreamCapabilityList><MainStreamCapability><ID>1</ID><ResolutionWidth>320</ResolutionWidth>"
                + "<ResolutionHeigth>240</ResolutionHeigth><MaxFrameRate>10</MaxFrameRate>"
                + "<SubStreamCapabilityList><SubStreamCapability><ID>1</ID><ResolutionWidth>320</ResolutionWidth>"
                + "<ResolutionHeigth>240</ResolutionHeigth><MaxFrameRate>10</MaxFrameRate></SubStreamCapability>"
                + "</SubStreamCapabilityList></MainStreamCapability></MainStreamCapabilityList>"
                + "<CodecCapabilityList><streamCodecCapability><ID>1</ID><Codec>H.264</Codec></streamCodecCapability>"
                + "</CodecCapabilityList></StreamCapability>");
        seed("/Streams/AudioStream", "<AudioStream Version=\"1.0\"><AudioInMethod>MIC</AudioInMethod>"
                + "<AudioInCodec>G711A</AudioInCodec><AudioInVolume>50</AudioInVolume><AudioOutVolume>50</AudioOutVolume></AudioStream>");
        StringBuilder days = new StringBuilder(); // a record schedule day: two digits an hour, 1 = timer
        for (int d = 0; d < 7; d++) {
            days.append("<TimeBlock_").append(d).append('>').append("11".repeat(24)).append("</TimeBlock_").append(d).append('>');
        }
        seed("/Record/{n}/RecordSchedule", "<RecordSchedule Version=\"1.0\"><StreamType>main</StreamType>"
                + "<Schedule><AllDay>false</AllDay><TimeBlockList>" + days + "</TimeBlockList></Schedule></RecordSchedule>");
        seed("/Disk", "<DiskList Version=\"1.0\"><Disk><DiskID>1</DiskID><DiskTypeName>SD</DiskTypeName>"
                + "<TotalCapacity>30436</TotalCapacity><AvailableCapacity>15218</AvailableCapacity>"
                + "<DiskStorageType>0</DiskStorageType><DiskStorageAttribute>readwrite</DiskStorageAttribute>"
                + "<PictureCapacityPercent>10</PictureCapacityPercent><RecordCapacityPercent>90</RecordCapacityPercent>"
                + "<DiskFormatStatus>formatted</DiskFormatStatus></Disk></DiskList>");
        seed("/Snapshot/TimedCaptureCfg", "<TimedCaptureConfig Version=\"1.0\">"
                + "<TimedCaptureFTP><Enable>false</Enable><TimeInterval>60</TimeInterval></TimedCaptureFTP>"
                + "<TimedCaptureSD><Enable>false</Enable><TimeInterval>60</TimeInterval></TimedCaptureSD></TimedCaptureConfig>");
    }

    private VirtualCameraDocs() {
    }
}
