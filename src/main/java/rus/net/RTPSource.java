package rus.net;

/**
 * Tracks one RTP source's sequence numbers and interarrival jitter. A source counts only once
 * ValidationThreshold consecutive sequence numbers have arrived.
 */
public class RTPSource {

    // static constants:

    static final int ValidationThreshold = 2;
    static final int maxDropout = 3000;
    static final int maxMisorder = 100;

    // data members:

    InetAddress Address;
    int SSRC;
    boolean Valid;
    int ValidationCount;
    int BaseSequenceNumber;
    int MaxSequenceNumber;
    int BadSequenceNumber;   // last `bad' seq number + 1
    int CycleCount;
    int ReceivedPackets;
    int lastReceived;
    int lastExpected;
    int TransitTime;
    int JitterEstimate;

    public RTPSource(int newSSRC) {
        this(new InetAddress((byte)0, (byte)0), newSSRC, 0);
    }

    public RTPSource(InetAddress source, int newSSRC, int newSequenceNumber) {
        Address = source;
        SSRC = newSSRC;
        Valid = false;
        ValidationCount = 0;
        initializePacketSequence(newSequenceNumber);
    }

    public InetAddress getAddress() {
        return Address;
    }

    public int getBaseSequenceNumber() {
        return BaseSequenceNumber;
    }

    public int getJitterEstimate() {
        return JitterEstimate;
    }

    public int getMaxSequenceNumber() {
        // CycleCount holds whole multiples of 0x10000 and MaxSequenceNumber holds the low 16 bits,
        // so OR gives the extended number. For example, 0x20000 | 5 = 0x20005.
        return CycleCount | MaxSequenceNumber;
    }

    public int getReceivedPackets() {
        return ReceivedPackets;
    }

    public int getSSRC() {
        return SSRC;
    }

    public int getTransitTime() {
        return TransitTime;
    }

    public void initializePacketSequence(int newSequenceNumber) {
        MaxSequenceNumber = newSequenceNumber;
        CycleCount = 0;
        BaseSequenceNumber = newSequenceNumber - 1;
        // 0x10000 is outside the 16-bit sequence range, so no packet can match it until a bad jump
        // stores a real value.
        BadSequenceNumber = 0x10000;
        ReceivedPackets = 0;
        lastReceived = 0;
        lastExpected = 0;
        TransitTime = 0;
        JitterEstimate = 0;
    }

    public boolean isValid() {
        return Valid;
    }

    public void updateSequenceNumber(int newSequenceNumber) {
        int delta;

        // Before validation, every packet that is not exactly Max+1 resets the count. Starting
        // from 10, packets 11 and 12 reach the threshold, and counting restarts at 12 without 12
        // itself being counted.
        if (!Valid) {
            if (newSequenceNumber == MaxSequenceNumber + 1) {
                ValidationCount++;
                if (Valid = (ValidationCount >= ValidationThreshold))
                    initializePacketSequence(newSequenceNumber);
                else
                    MaxSequenceNumber = newSequenceNumber;
            } else {
                ValidationCount = 0;
                MaxSequenceNumber = newSequenceNumber;
            }
            return;
        }
        // A lower number is treated as a wrap when adding 0x10000 leaves a gap under maxDropout.
        // For example, Max 0xFFFE with new 2 gives delta 4, so a new cycle starts. Forward jumps
        // are accepted unless they come within maxMisorder of a full cycle, which marks a late
        // packet from the previous cycle.
        if ((delta = newSequenceNumber - MaxSequenceNumber) < 0) {
            /* packet is younger than current max */
            if ((delta += 0x10000) < maxDropout) {
                CycleCount += 0x10000;
            } else if (delta < 0x10000 - maxMisorder) {
                // On a large backward jump, the first occurrence records number+1 and drops
                // validity, so the source must qualify again. A packet equal to that stored value
                // restarts the sequence instead.
                if (newSequenceNumber != BadSequenceNumber) {
                    BadSequenceNumber = (newSequenceNumber + 1) & 0xFFFF;
                    Valid = false;
                    ValidationCount = 0;
                    return;
                } else {
                    initializePacketSequence(newSequenceNumber);
                }
            } else {
                /* duplicate or reordered packet */
                ReceivedPackets++;
                return;
            }
        } else if (delta >= 0x10000 - maxMisorder) {
            /* late packet from the previous cycle */
            ReceivedPackets++;
            return;
        }
        MaxSequenceNumber = newSequenceNumber;
        // Zeroed by initializePacketSequence and then incremented here, so after a restart the
        // packet that restarted it counts as 1.
        ReceivedPackets++;
    }

    public void updateTiming(int rtpTimeStamp, int arrivalTime) {
        // Both arguments must be in the same units, because only their difference is used.
        int transit = arrivalTime - rtpTimeStamp;
        int delta = transit - TransitTime;
        TransitTime = transit;
        if (delta < 0) delta = -delta;
        // The estimate is kept scaled by 16: each step adds |D| minus (J+8)/16, rounded down. With
        // J=160 and |D|=32, J becomes 160+32-10 = 182.
        JitterEstimate += delta - ((JitterEstimate + 8) >>> 4);
    }

    public void validate() {
        Valid = true;
    }

}
