/*
 * Converts a list of shot cuts into an MPEG-7 XML description of one video's key frames. main
 * takes an input and an output path and calls writeMpeg7ToFile, which writes the text built by
 * writeMpeg7ToString. writeMpeg7ToStringPC builds the same document, except that each key-frame
 * URI is prefixed with the video name and a colon. Both builders take the video file name from the
 * first input line and turn each later line holding preFNum= into one segment. For each segment
 * they call calcTime, which splits a frame count at 25 per second into four static fields, and
 * then read those fields back through getA1 to getA4.
 */
package mirevan;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class MireVan  {
    /**
     * These four fields are written only by calcTime through the setters and read back through
     * getA1 to getA4. Each calcTime call overwrites all four, so its results must be read before
     * the next call.
     */
    private static int hours = 0;
    private static int minutes = 0;
    private static int seconds = 0;
    private static int frames = 0;
   
    /**
     * Passed as the flag to setw: true appends the padding so the text stays on the left, while
     * RIGHT (false) puts the padding in front.
     */
    public  static final boolean LEFT = true;
   
    public  static final boolean RIGHT = false;
   
    public MireVan() {

    }

    /**
     * Anything other than exactly two arguments prints the usage line and returns. Any exception
     * from reading or writing is printed as a stack trace and not rethrown.
     */
    public static void main(String[] args) {
        try {
            if (args.length!=2) {
                System.err.println("Usage: java -jar mirevan.jar INPUT OUTPUT");
                return;
            }
            String inputFile = args[0];
            String outputFile = args[1];
            writeMpeg7ToFile(inputFile,outputFile);
        } catch (Exception ie) {
            ie.printStackTrace();
        }
    }

    // Splits a frame count (25 fps) into hours, minutes, seconds and remaining frames
    private static void calcTime(int frameno) {
        // Worked example: 91530 frames leaves 5 frames over and 3661 whole seconds, which is 1
        // hour, 1 minute and 1 second.
        setA4(frameno % 25);
        int fn = frameno / 25;
        setA1(fn / 3600);
        setA2((fn % 3600) / 60);
        setA3((fn % 3600) % 60);
    }

    /**
     * The input is read and the result written with the platform default charset, and an existing
     * output file is replaced.
     */
    public static void writeMpeg7ToFile(String hiveFile, String outputFile) throws Exception {
        FileUtils.writeStringToFile(new File(outputFile),writeMpeg7ToString(hiveFile),Charset.defaultCharset());
    }
    /**
     * Differs from writeMpeg7ToString only in the key-frame MediaUri, which reads
     * video:video_NNNN.jpg here instead of video_NNNN.jpg.
     */
    public static String writeMpeg7ToStringPC(String hiveFile) throws Exception
    {
           List<String> hiveList = FileUtils.readLines(new File(hiveFile),Charset.defaultCharset());
        // Adding 10 skips the 10-character marker "<seg src=\"". If "\">" is missing, substring throws.
        String videoName = hiveList.get(0).substring(hiveList.get(0).indexOf("<seg src=\"")+10,hiveList.get(0).indexOf("\">"));
        String video = videoName.substring(0,videoName.lastIndexOf("."));
        hiveList.remove(0);
        String part1 = "<Mpeg7 xmlns=\"urn:mpeg:mpeg7:schema:2001\" xmlns:mpeg7=\"urn:mpeg:mpeg7:schema:2001\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"urn:mpeg:mpeg7:schema:2001 ../davp-2005.xsd\">\n" +
"<Description xsi:type=\"ContentEntityType\">\n<DescriptionMetadata>\n<PublicIdentifier>0000287C-B87A-11DB-B0AE-FB28C6411???</PublicIdentifier>\n</DescriptionMetadata>\n" +
"<MultimediaContent xsi:type=\"AudioVisualType\">\n<AudioVisual>\n<StructuralUnit href=\"urn:x-mpeg-7-pharos:cs:AudioVisualSegmentationCS:root\"/>\n" +
"<MediaSourceDecomposition criteria=\"kmi shot detection segment\">\n<AudioVisualSegment>\n<MediaLocator><MediaUri>"+videoName+"</MediaUri>"+
"</MediaLocator>\n" +
"<StructuralUnit href=\"urn:x-mpeg-7-pharos:cs:AudioVisualSegmentationCS:object\"/>\n" +
"<TemporalDecomposition criteria=\"key frames\">\n" +
"<AudioVisualSegment><StructuralUnit href=\"urn:x-mpeg-7-pharos:cs:AudioVisualSegmentationCS:shot\"/>\n" +
"<CreationInformation>\n"+
"<Creation>"+
"<Title>0</Title>"+
"</Creation>\n" +
"<RelatedMaterial>"+
"<MaterialType href=\"urn:x-mpeg-pharos:cs:ExternalFilesCS:video:kmi:keyframe_image\"/>"+
"<MediaLocator><MediaUri>"+video+":"+video+"_0000.jpg</MediaUri>"+
"</MediaLocator>\n"+
"</RelatedMaterial>\n"+
"</CreationInformation>\n"+
"<MediaTime>\n"+
"<MediaTimePoint>T00:00:00:10F25</MediaTimePoint>\n";
        // n and anchor play the same roles as in writeMpeg7ToString, so the title numbers, image
        // numbers and timings come out the same.
        int n = 0;
        int anchor = 0;
        for (String line : hiveList) {
              if (line.contains("preFNum=")) {
                 n++;
                 int frameno = Integer.parseInt(line.substring(line.indexOf("preFNum=")+9,line.indexOf("\" post")));
                 calcTime(frameno - anchor);
                 anchor = frameno;
                 String time = getA1()+"H"+getA2()+"M"+getA3()+"S"+getA4()+"N25F";
                 part1=part1+"<MediaDuration>"+time+"</MediaDuration>\n"+"</MediaTime>\n"+"</AudioVisualSegment>\n"; //mediatime//avs
                 calcTime(anchor + 10);
                 time = "T"+getNF(String.valueOf(getA1()),2,'0')+":"+getNF(String.valueOf(getA2()),2,'0')+":"+getNF(String.valueOf(getA3()),2,'0')+":"+getNF(String.valueOf(getA4()),2,'0')+"F25";
                 part1=part1+"<AudioVisualSegment>\n<StructuralUnit href=\"urn:x-mpeg-7-pharos:cs:AudioVisualSegmentationCS:shot\"/>\n" +
                            "<CreationInformation><Creation><Title>" +
                            n                                                                                            +
                            "</Title>"+ //titolo proprio progressivo
                            "</Creation>"+
                            "<RelatedMaterial>\n" +
                            "<MaterialType href=\"urn:x-mpeg-pharos:cs:ExternalFilesCS:video:kmi:keyframe_image\"/>\n"+
                            "<MediaLocator>"+
                            "<MediaUri>"+video+":"+video+"_"+getNF(String.valueOf(n),4,'0')+".jpg"                                                                                             +
                            "</MediaUri>"+ //mediauri rel material
                            "</MediaLocator>\n"+ //medialocator rel material
                            "</RelatedMaterial>"+ //related material
                            "</CreationInformation>\n"+
                            "<MediaTime>"+
                            "<MediaTimePoint>"+time +
                            "</MediaTimePoint>";
      }
        }
      part1 = part1+"          </MediaTime>\n"+
                    " </AudioVisualSegment>\n"+        
                    "</TemporalDecomposition>\n" +
                    "</AudioVisualSegment>\n"+
                    "</MediaSourceDecomposition>\n"+
                    "</AudioVisual>\n"+
                    "</MultimediaContent>\n"+
                    "</Description>\n"+
                    "</Mpeg7>";
     return part1;
        
    }
    public static String writeMpeg7ToString(String hiveFile) throws Exception {
        // The whole file is held in memory. Its first line must hold the seg src marker and is
        // removed before the loop, so only later lines can become segments.
        List<String> hiveList = FileUtils.readLines(new File(hiveFile),Charset.defaultCharset());
        // Same parsing as in writeMpeg7ToStringPC.
        String videoName = hiveList.get(0).substring(hiveList.get(0).indexOf("<seg src=\"")+10,hiveList.get(0).indexOf("\">"));
        // Strips the extension after the last dot. A name without a dot makes lastIndexOf return
        // -1, and substring then throws.
        String video = videoName.substring(0,videoName.lastIndexOf("."));
        hiveList.remove(0);
        // The header opens segment 0, whose key frame is image _0000 at frame 10. Its MediaTime is
        // left open for the first cut's duration or, when there are no cuts, for the tail.
        String part1 = "<Mpeg7 xmlns=\"urn:mpeg:mpeg7:schema:2001\" xmlns:mpeg7=\"urn:mpeg:mpeg7:schema:2001\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"urn:mpeg:mpeg7:schema:2001 ../davp-2005.xsd\">\n" +
"<Description xsi:type=\"ContentEntityType\">\n<DescriptionMetadata>\n<PublicIdentifier>0000287C-B87A-11DB-B0AE-FB28C6411???</PublicIdentifier>\n</DescriptionMetadata>\n" +
"<MultimediaContent xsi:type=\"AudioVisualType\">\n<AudioVisual>\n<StructuralUnit href=\"urn:x-mpeg-7-pharos:cs:AudioVisualSegmentationCS:root\"/>\n" +
"<MediaSourceDecomposition criteria=\"kmi shot detection segment\">\n<AudioVisualSegment>\n<MediaLocator><MediaUri>"+videoName+"</MediaUri>"+
"</MediaLocator>\n" +
"<StructuralUnit href=\"urn:x-mpeg-7-pharos:cs:AudioVisualSegmentationCS:object\"/>\n" +
"<TemporalDecomposition criteria=\"key frames\">\n" +
"<AudioVisualSegment><StructuralUnit href=\"urn:x-mpeg-7-pharos:cs:AudioVisualSegmentationCS:shot\"/>\n" +
"<CreationInformation>\n"+
"<Creation>"+
"<Title>0</Title>"+
"</Creation>\n" +
"<RelatedMaterial>"+
"<MaterialType href=\"urn:x-mpeg-pharos:cs:ExternalFilesCS:video:kmi:keyframe_image\"/>"+
"<MediaLocator><MediaUri>"+video+"_0000.jpg</MediaUri>"+
"</MediaLocator>\n"+
"</RelatedMaterial>\n"+
"</CreationInformation>\n"+
"<MediaTime>\n"+
"<MediaTimePoint>T00:00:00:10F25</MediaTimePoint>\n";
        int n = 0;
        // anchor holds the frame number of the previous cut, starting at 0, so each duration is
        // measured from the last cut.
        int anchor = 0;
        for (String line : hiveList) {
              if (line.contains("preFNum=")) {
                 // n counts only the cuts, so titles and image numbers run without gaps.
                 n++;
                 // The +9 skips the eight-character marker preFNum= and the one character after
                 // it. The number ends where the text " post begins, and a non-numeric value makes
                 // parseInt throw.
                 int frameno = Integer.parseInt(line.substring(line.indexOf("preFNum=")+9,line.indexOf("\" post")));
                 // Example: a first cut at frame 260 gives a 260-frame duration, written as
                 // 0H0M10S10N25F, with the four parts left unpadded here.
                 calcTime(frameno - anchor);
                 anchor = frameno;
                 String time = getA1()+"H"+getA2()+"M"+getA3()+"S"+getA4()+"N25F";
                 // Each cut first closes the segment left open by the previous iteration (or by
                 // the header), then opens a new one whose MediaTime is left open. The tail after
                 // the loop closes the last segment.
                 part1=part1+"<MediaDuration>"+time+"</MediaDuration>\n"+"</MediaTime>\n"+"</AudioVisualSegment>\n"; //mediatime//avs
                 // The new segment's time point is 10 frames after the cut. For the cut at 260,
                 // frame 270 becomes T00:00:10:20F25, with each part padded to two digits by
                 // getNF.
                 calcTime(anchor + 10);
                 time = "T"+getNF(String.valueOf(getA1()),2,'0')+":"+getNF(String.valueOf(getA2()),2,'0')+":"+getNF(String.valueOf(getA3()),2,'0')+":"+getNF(String.valueOf(getA4()),2,'0')+"F25";
                 part1=part1+"<AudioVisualSegment>\n<StructuralUnit href=\"urn:x-mpeg-7-pharos:cs:AudioVisualSegmentationCS:shot\"/>\n" +
                            "<CreationInformation><Creation><Title>" +
                            n                                                                                            +
                            "</Title>"+ //titolo proprio progressivo
                            "</Creation>"+
                            "<RelatedMaterial>\n" +
                            "<MaterialType href=\"urn:x-mpeg-pharos:cs:ExternalFilesCS:video:kmi:keyframe_image\"/>\n"+
                            "<MediaLocator>"+
                            "<MediaUri>"+video+"_"+getNF(String.valueOf(n),4,'0')+".jpg"                                                                                             +
                            "</MediaUri>"+ //mediauri rel material
                            "</MediaLocator>\n"+ //medialocator rel material
                            "</RelatedMaterial>"+ //related material
                            "</CreationInformation>\n"+
                            "<MediaTime>"+
                            "<MediaTimePoint>"+time +
                            "</MediaTimePoint>";
      }
        }
      // Closes the MediaTime and segment left open by the last iteration or by the header, then
      // every enclosing element that the header opened.
      part1 = part1+"          </MediaTime>\n"+
                    " </AudioVisualSegment>\n"+
                    "</TemporalDecomposition>\n" +
                    "</AudioVisualSegment>\n"+
                    "</MediaSourceDecomposition>\n"+
                    "</AudioVisual>\n"+
                    "</MultimediaContent>\n"+
                    "</Description>\n"+
                    "</Mpeg7>";
     return part1;
        
    }
    /**
     * Adds a leading zero only when the decimal text is one character long: 7 gives 07, 12 stays
     * 12, and -5 stays -5 because its text has two characters.
     */
    public static String getFormattedA(int value) throws Exception {
        if ((String.valueOf(value)).length() == 1) {
            return "0" +  String.valueOf(value) ;

        }
         else {
            return String.valueOf(value);
        }

    }
    /**
     * Left-pads in with fill up to offset characters, and returns input that is already that long
     * or longer unchanged. So getNF("7",4,'0') gives 0007 and getNF("12345",4,'0') gives 12345.
     */
    public static String getNF(String in, int offset, char fill) throws Exception {
        if(in.length() >= offset ) {
            return in;
        }
        else if(in.length() < offset) {
            int diff = offset - in.length();
            String t = "";
            for(int i=0;i<diff;i++) {
                t+=fill;
            }
            return t+in;
        }
        return null;
    }

    /**
     * The four getters and setters only read and write the shared fields. Their values are
     * meaningful right after a calcTime call.
     */
    public static int getA1() {
        return hours;
    }

    public static void setA1(int value) {
        hours = value;
    }

    public static int getA2() {
        return minutes;
    }

    public static void setA2(int value) {
        minutes = value;
    }

    public static int getA3() {
        return seconds;
    }

    public static void setA3(int value) {
        seconds = value;
    }

    public static int getA4() {
        return frames;
    }

    public static void setA4(int value) {
        frames = value;
    }

    /**
     * The three shorter forms fill in defaults: a space as the pad character, or true, which pads
     * on the right.
     */
    public static String setw(String str, int i,boolean flag) {
        return setw(str, i,' ',flag);
    }

    public static String setw(String str, int i, char ch) {
        return setw(str, i,ch,true);
    }

    public static String setw(String str, int i) {
        return setw(str, i,' ',true);
    }

    /**
     * Pads with ch up to width i, appending when flag is true and prepending when it is false. For
     * example, setw("ab",5,'*',true) gives ab*** and with false gives ***ab. A string already at
     * least i long, or any string when i is zero or negative, comes back unchanged.
     */
    public static String setw(String str, int i, char ch,boolean flag) {
        String result = str;
        if (i>result.length()) {
            char[] padChars = new char[i-result.length()];
            Arrays.fill(padChars, ch);
            String padding = new String(padChars);
            if(flag) result+=padding;
            else result=padding+result;
        }
        return result;
    }
}
