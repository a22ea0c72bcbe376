package rus.net;

/**
 * Simple container object for the SR/RR sender/receiver reports.
 * It contains just the information passed by the receiver report
 * blocks without processing. The value of <code>LostFraction</code>
 * will not be interpreted. When built from a combined lost info value,
 * it holds the upper 8 bits and <code>LostPackets</code> the lower 24 bits.
 */
public class RTCPReport
{
    int SSRC;
    int LostPackets;
    int LostFraction;
    int MaxSequenceNumber;
    int Jitter;
    int ReportTimeStamp;
    int ReportDelay;

    public RTCPReport(int SSRC,
                      int LostInfo,
                      int MaxSequence,
                      int Jitter,
                      int ReportTS,
                      int ReportDelay) {
        // Splits the packed lost-packet word: the upper 8 bits become LostFraction (0 to 255), the
        // lower 24 bits become LostPackets. For 0x0A000123, LostFraction is 10 and LostPackets is
        // 291.
        this(SSRC, LostInfo & 0x00FFFFFF,
             (LostInfo >>> 24) & 0xFF,
        	 MaxSequence,
             Jitter,
             ReportTS,
             ReportDelay);
    }

    /**
     * Takes count and fraction already separated; no masking is applied, so the values are stored
     * exactly as given.
     */
    public RTCPReport(int SSRC,
                      int LostPackets,
                      int LostFraction,
                      int MaxSequence,
                      int Jitter,
                      int ReportTS,
                      int ReportDelay) {
        this.SSRC = SSRC;
        this.LostPackets = LostPackets;
        this.LostFraction = LostFraction;
        this.MaxSequenceNumber = MaxSequence;
        this.Jitter = Jitter;
        this.ReportTimeStamp = ReportTS;
        this.ReportDelay = ReportDelay;
    }

    public int getJitter() {
        return Jitter;
    }

    public int getLostFraction() {
        return LostFraction;
    }

    public int getLostPackets() {
        return LostPackets;
    }

    public int getMaxSequenceNumber() {
        return MaxSequenceNumber;
    }

    public int getReportDelay() {
        return ReportDelay;
    }

    public int getReportTimeStamp() {
        return ReportTimeStamp;
    }

    public int getSSRC() {
        return SSRC;
    }

    /**
     * SSRC is not touched here; only the per-report values are replaced.
     */
    public void setValues(int LostPackets, int LostFraction,
    		int MaxSequence, int Jitter, int ReportTS, int ReportDelay) {
        this.LostPackets = LostPackets;
        this.LostFraction = LostFraction;
        this.MaxSequenceNumber = MaxSequence;
        this.Jitter = Jitter;
        this.ReportTimeStamp = ReportTS;
        this.ReportDelay = ReportDelay;
    }
}
