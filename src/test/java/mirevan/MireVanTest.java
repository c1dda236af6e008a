/*
 * Tests MireVan through its command line, its string and file writers and its padding helpers,
 * with each test building its input in a fresh temporary folder. Most tests share one fixture: a
 * seg line naming clip.mpg, with two CUT transitions and a gradual line between them, from which
 * three shots are expected.
 */
package mirevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MireVanTest {
    /**
     * The rule gives each test a new folder that is deleted afterwards, so file counts and
     * existence checks start from empty.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the fixture anew on each call; TemporaryFolder.newFile fails if shots.xml already
     * exists, so a test may call this only once.
     */
    private File shots() throws Exception {
        File in = tmp.newFile("shots.xml");
        Files.writeString(in.toPath(), "<seg src=\"clip.mpg\">\n"
                + "<trans type=\"CUT\" preFNum=\"50\" postFNum=\"51\"/>\n"
                + "<gradual note=\"x\"/>\n"
                + "<trans type=\"CUT\" preFNum=\"90060\" postFNum=\"90061\"/>\n"
                + "</seg>\n");
        return in;
    }

    @Test
    public void commandLineConvertsInputToMpeg7File() throws Exception {
        File out = new File(tmp.getRoot(), "out.xml");
        MireVan.main(new String[] {shots().getPath(), out.getPath()});
        String xml = Files.readString(out.toPath());
        // Parsing throws if the output is not well-formed XML, which fails the test before any
        // content check.
        DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertTrue(xml.contains("<MediaUri>clip.mpg</MediaUri>"));
        // The strings imply 25 frames a second: time points at frames 10, 60 and 90070 (3602
        // seconds plus 20 frames), and durations of 50 and 90010 frames, the latter being one hour
        // plus ten frames.
        for (String s : new String[] {"<Title>0</Title>", "<Title>1</Title>", "<Title>2</Title>",
                "<MediaUri>clip_0000.jpg</MediaUri>", "<MediaUri>clip_0001.jpg</MediaUri>",
                "<MediaUri>clip_0002.jpg</MediaUri>", "<MediaTimePoint>T00:00:00:10F25</MediaTimePoint>",
                "<MediaTimePoint>T00:00:02:10F25</MediaTimePoint>", "<MediaTimePoint>T01:00:02:20F25</MediaTimePoint>",
                "<MediaDuration>0H0M2S0N25F</MediaDuration>", "<MediaDuration>1H0M0S10N25F</MediaDuration>"}) {
            assertTrue(s, xml.contains(s));
        }
        // Two cuts give three shots, titled 0 to 2, and the gradual line must not add a fourth.
        assertFalse(xml.contains("<Title>3</Title>"));
    }

    @Test
    public void commandLineWithOneArgumentPrintsUsageAndConvertsNothing() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Stderr is captured with autoflush and restored in finally, so a throwing main cannot
        // leave it redirected.
        System.setErr(new PrintStream(buf, true));
        try {
            MireVan.main(new String[] {shots().getPath()});
        } finally {
            System.setErr(err);
        }
        assertTrue(buf.toString().startsWith("Usage:"));
        // Only the fixture file is left in the folder, which shows that no output file was
        // created.
        assertEquals(1, tmp.getRoot().list().length);
    }

    @Test
    public void pcFormPrefixesKeyframeImagesWithVideoName() throws Exception {
        String xml = MireVan.writeMpeg7ToStringPC(shots().getPath());
        assertTrue(xml.contains("<MediaUri>clip.mpg</MediaUri>"));
        // In this form each keyframe URI is prefixed with the video name, without its extension,
        // and a colon.
        assertTrue(xml.contains("<MediaUri>clip:clip_0000.jpg</MediaUri>"));
        assertTrue(xml.contains("<MediaUri>clip:clip_0001.jpg</MediaUri>"));
        assertTrue(xml.contains("<MediaUri>clip:clip_0002.jpg</MediaUri>"));
    }

    @Test
    public void inputWithoutSegLineThrowsAndWritesNoFile() throws Exception {
        File in = tmp.newFile("bad.xml");
        Files.writeString(in.toPath(), "<trans type=\"CUT\" preFNum=\"50\" postFNum=\"51\"/>\n");
        File out = new File(tmp.getRoot(), "out.xml");
        try {
            MireVan.writeMpeg7ToFile(in.getPath(), out.getPath());
            fail("expected an exception");
        } catch (StringIndexOutOfBoundsException expected) {
        }
        assertFalse(out.exists());
    }

    @Test
    public void zeroPadding() throws Exception {
        assertEquals("07", MireVan.getNF("7", 2, '0'));
        // Values already wider than the requested width are returned unchanged, not truncated.
        assertEquals("123", MireVan.getNF("123", 2, '0'));
        assertEquals("05", MireVan.getFormattedA(5));
        assertEquals("12", MireVan.getFormattedA(12));
    }

    @Test
    public void fixedWidthPadding() {
        assertEquals("ab   ", MireVan.setw("ab", 5, MireVan.LEFT));
        assertEquals("   ab", MireVan.setw("ab", 5, MireVan.RIGHT));
        assertEquals("**ab", MireVan.setw("ab", 4, '*', MireVan.RIGHT));
        // Without an alignment argument the padding goes on the right, as with LEFT; without a
        // fill character it is a space.
        assertEquals("ab**", MireVan.setw("ab", 4, '*'));
        assertEquals("ab ", MireVan.setw("ab", 3));
        // A string longer than the width is kept whole.
        assertEquals("abcdef", MireVan.setw("abcdef", 3, MireVan.LEFT));
    }
}
