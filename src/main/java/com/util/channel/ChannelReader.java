/*
 * Reads a channel string stored at the end of the installed package file and caches it for the
 * process. getChannel finds the package path by reflection, reads the trailing ZIP comment through
 * ZipCommentReader, and falls back to a default when nothing is found. The result and any
 * exception are wrapped in MarketInfo, but only the market string is kept. The expected tail is
 * the comment text, then its length as a little-endian short, then the ZIP_MAGIC bytes as the last
 * bytes of the file.
 */
package com.util.channel;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ChannelReader {
    private static final String TAG = ChannelReader.class.getSimpleName();

    /**
     * Set once per process. After the first call, later defaults are ignored, even if that first
     * call fell back to its own default.
     */
    private static String channel;

    public static String getChannel(Object context) {
        return getChannel(context, "");
    }

    /**
     * Synchronized so that concurrent first calls read the file only once; the context is typed as
     * Object because it is used only through reflection.
     */
    public static synchronized String getChannel(Object context, String defChannel) {
        if (channel == null) {
            MarketInfo marketInfo = readChannel(context, defChannel);
            channel = marketInfo.market;
        }

        return channel;
    }


    /**
     * Any exception, from reflection, file access or a missing magic, is recorded in
     * MarketInfo.error, and the market becomes defChannel.
     */
    private static MarketInfo readChannel(Object context, String defChannel) {
        String market = null;
        Exception error = null;
        try {
            String apkPath = ZipCommentReader.getApkPath(context);
            market = ZipCommentReader.getComment(new File(apkPath));
        } catch (Exception e) {
            error = e;
        }

        return new MarketInfo((market == null ? defChannel : market), error);
    }

    public static class ZipCommentReader {
        static final byte[] ZIP_MAGIC = new byte[]{0x21, 0x5a, 0x58, 0x4b, 0x21};

        public static String getComment(File apkFile) throws IOException {
            return readZipComment(apkFile);
        }

        public static String readZipComment(File file) throws IOException {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(file, "r");
                long fileLength = raf.length();
                byte[] buffer = new byte[ZIP_MAGIC.length];
                // The magic is expected at the very end; in a 1000-byte file it is read from
                // offset 995.
                long pos = fileLength - buffer.length;
                raf.seek(pos);
                raf.readFully(buffer);

                if (!hasMagic(buffer)) {
                    throw new IOException("zip comment magic bytes not found");
                }

                // Steps back two bytes to the length field, which is offset 993 in that example.
                pos -= (Short.SIZE / 8);
                raf.seek(pos);
                short length = readLittleEndianShort(raf);

                // Lengths above 32767 read as negative and, like zero, are rejected.
                if (length <= 0) {
                    throw new IOException("zip comment content not found");
                }

                // The comment ends where the length field starts, so in that example a 20-byte
                // comment begins at offset 973.
                pos -= length;
                raf.seek(pos);
                buffer = new byte[length];
                raf.readFully(buffer);

                return new String(buffer, "UTF-8");
            } finally {
                if (raf != null) {
                    raf.close();
                }
            }
        }

        /**
         * 读小端数据
         */
        private static short readLittleEndianShort(DataInput in) throws IOException {
            byte[] buffer = new byte[2];
            in.readFully(buffer);

            return ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
        }

        private static boolean hasMagic(byte[] buffer) {
            if (buffer.length != ZIP_MAGIC.length) {
                return false;
            } else {
                for (int i = 0; i < ZIP_MAGIC.length; ++i) {
                    if (buffer[i] != ZIP_MAGIC[i]) {
                        return false;
                    }
                }
            }

            return true;
        }

        /**
         * @return apk路径
         */
        private static String getApkPath(Object context) throws ClassNotFoundException,
                IllegalAccessException,
                NoSuchFieldException,
                NoSuchMethodException,
                InvocationTargetException {
            // Android classes are resolved by name, so the context must be an
            // android.content.Context or the invoke call throws.
            final Class<?> contextClass = Class.forName("android.content.Context");
            final Class<?> applicationInfoClass = Class.forName("android.content.pm.ApplicationInfo");

            final Object applicationInfo = contextClass
                    .getMethod("getApplicationInfo")
                    .invoke(context);

            String SOURCE_DIR_FIELD_NAME1 = "publicSourceDir";
            String SOURCE_DIR_FIELD_NAME2 = "sourceDir";
            // Tries publicSourceDir first, then sourceDir, then getPackageCodePath, and moves on
            // only while the result is null.
            String apkPath = (String) applicationInfoClass.getField(SOURCE_DIR_FIELD_NAME1).get(applicationInfo);
            if (apkPath == null) {
                apkPath = (String) applicationInfoClass.getField(SOURCE_DIR_FIELD_NAME2).get(applicationInfo);
            }

            if (apkPath == null) {
                apkPath = (String) contextClass
                        .getMethod("getPackageCodePath")
                        .invoke(context);
            }

            return apkPath;
        }
    }


    /**
     * An immutable pair of the chosen market string and the exception, if any, that made
     * readChannel fall back.
     */
    public static class MarketInfo {
        public final String market;
        public final Exception error;

        public MarketInfo(String market, Exception error) {
            this.market = market;
            this.error = error;
        }

        @Override
        public String toString() {
            return "MarketInfo{" +
                    "market='" + market + '\'' +
                    ", error=" + error +
                    '}';
        }
    }
}
