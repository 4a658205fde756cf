/*
 * Builds ExoPlayer data sources that read a local AES/CTR encrypted file and hand the player
 * plaintext from whatever byte offset a DataSpec names. The factory holds one Cipher, key and base
 * IV and passes them to every source it creates, so all its sources share the same Cipher object,
 * and each open re-initialises it for its own offset. open takes the path from the URI and moves
 * both the file and the keystream to the start offset. read then decrypts each chunk in place,
 * counting down the bytes left until close.
 */
package garvidor.companyapp.training.utils;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Data sources that play a stored AES/CTR encrypted file from any position that the player asks for. */
public class EncryptedFileDataSourceFactory implements DataSource.Factory {
    /**
     * CTR moves its counter on once per 16-byte AES block, so both the block index and the offset
     * inside that block are taken against this size.
     */
    private static final int AES_BLOCK_SIZE = 16;
    private final Cipher cipher;
    private final SecretKeySpec secretKeySpec;
    private final IvParameterSpec ivParameterSpec;
    private final TransferListener listener;

    public EncryptedFileDataSourceFactory(Cipher cipher, SecretKeySpec secretKeySpec, IvParameterSpec ivParameterSpec,
                                          TransferListener listener) {
        this.cipher = cipher;
        this.secretKeySpec = secretKeySpec;
        this.ivParameterSpec = ivParameterSpec;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        EncryptedFileDataSource dataSource = new EncryptedFileDataSource();
        // A null listener is allowed, and the source then reports its transfers to no one.
        if (listener != null) {
            dataSource.addTransferListener(listener);
        }
        return dataSource;
    }

    private class EncryptedFileDataSource extends BaseDataSource {
        private RandomAccessFile file;
        private Uri uri;
        private long bytesRemaining;

        EncryptedFileDataSource() {
            // false tells BaseDataSource that this source is not network-backed.
            super(false);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            transferInitializing(dataSpec);
            file = new RandomAccessFile(dataSpec.uri.getPath(), "r");
            // This counts the bytes from the requested position to the end of the file; a position
            // past the end gives a negative count, which is refused below.
            long available = file.length() - dataSpec.position;
            if (available < 0) {
                throw new IOException("Position past the end of " + uri);
            }
            // An unset length means read to the end; otherwise the smaller of the asked and
            // available counts is used. For example, a 100-byte file opened at 90 with length 50
            // gives 10.
            bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? available : Math.min(dataSpec.length, available);
            // The keystream must be moved to the same offset as the file, or every byte read would
            // be XORed with the wrong part of the keystream.
            seekCipher(dataSpec.position);
            file.seek(dataSpec.position);
            transferStarted(dataSpec);
            return bytesRemaining;
        }

        /** CTR: the counter of the block that holds the position, then the bytes before it in that block. */
        private void seekCipher(long position) throws IOException {
            // The block index is added to the IV, which is read as an unsigned number. For
            // example, position 37 lies in block 2 (37 / 16), so the counter becomes IV + 2.
            BigInteger counter = new BigInteger(1, ivParameterSpec.getIV()).add(BigInteger.valueOf(position / AES_BLOCK_SIZE));
            byte[] counterBytes = counter.toByteArray();
            byte[] iv = new byte[AES_BLOCK_SIZE];
            // toByteArray can return fewer than 16 bytes, or 17 with a sign byte. Copying only the
            // low 16 bytes, right-aligned, pads a small counter with zeros and wraps a counter
            // past 2^128.
            int length = Math.min(counterBytes.length, AES_BLOCK_SIZE);
            System.arraycopy(counterBytes, counterBytes.length - length, iv, AES_BLOCK_SIZE - length, length);
            try {
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
                // Zero bytes are fed through the cipher and the output is thrown away, to use up
                // the keystream before the position inside the block. For position 37 that is 37 %
                // 16 = 5 bytes, so the next byte decrypted is byte 37.
                cipher.update(new byte[(int) (position % AES_BLOCK_SIZE)]);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (readLength == 0) {
                return 0;
            }
            if (bytesRemaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            // The read never goes past the end that open fixed, even if the file is longer.
            int read = file.read(buffer, offset, (int) Math.min(readLength, bytesRemaining));
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            // Only the bytes actually read are decrypted, and they are written back over the
            // ciphertext in the caller's buffer. The cipher keeps its place between calls, so
            // reads must follow open in file order.
            byte[] plain = cipher.update(Arrays.copyOfRange(buffer, offset, offset + read));
            System.arraycopy(plain, 0, buffer, offset, read);
            bytesRemaining -= read;
            bytesTransferred(read);
            return read;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            uri = null;
            // The file field is cleared here, so a second close does nothing.
            if (file != null) {
                file.close();
                file = null;
                transferEnded();
            }
        }
    }
}
