package com.beldaza.communication.linkbus.channel;

import _1.ByteFifo;

import com.beldaza.communication.IChannelIO;
import com.beldaza.communication.linkbus.SpiMaster;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * One slave of an SPI master as a channel: what is written is transferred to the slave, and what the
 * slave answers is what the input stream reads
 *
 */
public class SpiChannel implements IChannelIO {
    private final SpiMaster master;
    private final int address;
    private final ByteFifo answers = new ByteFifo();

    public SpiChannel(SpiMaster master, int address) {
        this.master = master;
        this.address = address;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return answers;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] data, int offset, int length) throws IOException {
                byte[] answer = master.transfer(address, Arrays.copyOfRange(data, offset, offset + length));
                if (answer != null)
                    answers.append(answer);
            }
        };
    }
}
