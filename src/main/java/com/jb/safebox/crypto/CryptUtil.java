/*
 * Encrypts and decrypts whole files, PNG-encoded bitmaps and byte or string data through
 * SimpleCrypto, each time passing the key chain's cipher key decoded as a UTF-8 string. The first
 * getInstance call creates one shared instance, and init must supply the key chain before any
 * encrypt or decrypt call, because each of them reads mKeyChain. The file methods read the whole
 * source into memory with file2byte, transform it in one call and write the result with a single
 * write, logging the time taken. Crypto and file failures are caught and become false, null, an
 * empty string or a deleted output file.
 */
package com.jb.safebox.crypto;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.jb.utils.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encrypts and decrypts files, bitmaps and strings with the key chain's cipher key.
 */
public class CryptUtil {

    private static final int BUFFER_LENGTH = 1024 * 10;
    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static CryptUtil sInstance;
    private Context mContext;
    /**
     * Set by init. The file methods read it inside their try blocks, so a null key chain makes
     * them report failure, but encryptString and decryptString read it before their try and would
     * throw.
     */
    private CustomKeyChain mKeyChain;

    private CryptUtil(Context context) {
        super();
        mContext = context;
    }

    public static CryptUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CryptUtil(context);
        }
        return sInstance;
    }

    /**
     * Loads the whole file at path into memory in 1 KB chunks; if the file can't be opened or
     * read, for example because the path is missing, the exception is printed and null is
     * returned.
     */
    private byte[] file2byte(String path) {

        byte[] result = null;
        FileInputStream in = null;
        ByteArrayOutputStream out = null;

        try {
            File f = new File(path);
            in = new FileInputStream(f);
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int size = 0;
            while ((size = in.read(buf)) != -1) {
                out.write(buf, 0, size);
            }
            result = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    // 得到file byte数组后，转换为文件
    private void byte2File(byte[] buf, String filePath, String fileName) {
        // Writes buf to filePath/fileName after creating the directory and any missing parents,
        // replacing a file of that name; failures are only printed, so the caller cannot tell
        // whether the write happened.
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            File dir = new File(filePath);
            if (!dir.exists()) {// 判断文件目录是否存在
                dir.mkdirs();
            }
            file = new File(filePath + File.separator + fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(buf);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Must run before any encrypt or decrypt call; calling it again switches all later calls to
     * the new key chain.
     */
    public void init(CustomKeyChain keyChain) {
        mKeyChain = keyChain;
    }

    /**
     * Returns true only after the encrypted bytes were written and flushed. outFile is opened, and
     * so created or truncated, before the source is read, and it is left in place when encryption
     * fails.
     */
    public boolean encryptFile(File orgFile, File outFile) {
        OutputStream outputStream = null;
        boolean result = false;
        try {
            long s = System.currentTimeMillis();
            outputStream = new FileOutputStream(outFile);
            outputStream.write(SimpleCrypto.encrypt(
                    new String(mKeyChain.getCipherKey(), CommonUtils.utf8Charset),
                    file2byte(orgFile.getPath())));
            outputStream.flush();
            Log.d("MINTZ", "encode cost time:" + (System.currentTimeMillis() - s) + "ms");
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The bitmap is encoded as PNG before encryption. On failure the error is printed and the
     * output file is removed, and the caller gets no result.
     */
    public void encryptBitmap(Bitmap oragBitmap, File outFile) {
        OutputStream outputStream = null;
        try {
            long s = System.currentTimeMillis();
            outputStream = new FileOutputStream(outFile);
            outputStream.write(SimpleCrypto.encrypt(
                    new String(mKeyChain.getCipherKey(), CommonUtils.utf8Charset),
                    CommonUtils.bitmapToPngBytes(oragBitmap)));
            outputStream.flush();
            Log.d("MINTZ", "encode cost time:" + (System.currentTimeMillis() - s) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
            // The stream was opened before encryption, so an empty or partial output file may
            // exist at this point; deleting it leaves no unusable result behind.
            outFile.delete();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only if the decrypted bytes were written and flushed. The output file is
     * created before decryption, so it exists even when decryption fails.
     */
    public boolean decryptFile(File orgFile, File outFile) {
        OutputStream outputStream = null;
        boolean result = false;
        try {
            long s = System.currentTimeMillis();
            outputStream = new FileOutputStream(outFile);
            // Uses the same key string as the encrypt methods and decrypts the whole source in one
            // call, so memory use grows with the file size.
            outputStream.write(SimpleCrypto.decrypt(
                    new String(mKeyChain.getCipherKey(), CommonUtils.utf8Charset),
                    file2byte(orgFile.getPath())));
            outputStream.flush();
            Log.d("MINTZ", "decode cost time:" + (System.currentTimeMillis() - s) + "ms");
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the decrypted contents of orgFile, or null if the file doesn't exist or decryption
     * throws; the byte stream only wraps the decrypted array and hands back a copy of it.
     */
    public byte[] decryptFileToByte(File orgFile) {
        byte[] result = null;
        if (orgFile.exists()) {
            ByteArrayOutputStream outputStream = null;
            try {
                long s = System.currentTimeMillis();

                outputStream = new ByteArrayOutputStream();
                outputStream.write(SimpleCrypto.decrypt(
                        new String(mKeyChain.getCipherKey(), CommonUtils.utf8Charset),
                        file2byte(orgFile.getPath())));
                result = outputStream.toByteArray();
                Log.d("MINTZ", "decode cost time:" + (System.currentTimeMillis() - s) + "ms");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns an empty string for null or empty input, or when encryptString gives null; otherwise
     * the encrypted bytes are decoded as UTF-8 text.
     */
    public String encryptToString(String orgString) {
        String result = "";
        if (TextUtils.isEmpty(orgString)) {
            return result;
        }
        byte[] temp = encryptString(orgString.getBytes(CommonUtils.utf8Charset));
        if (null != temp) {
            result = new String(temp, CommonUtils.utf8Charset);
        }
        return result;
    }

    /**
     * Returns null when the input or the key is null or empty, or when encryption throws; any
     * Throwable, Errors included, is swallowed here and does not reach the caller.
     */
    public byte[] encryptString(byte[] orgByte) {
        byte[] result = null;
        byte[] key = mKeyChain.getCipherKey();
        if (orgByte != null && orgByte.length != 0 && key != null && key.length != 0) {
            try {
                result = SimpleCrypto.encrypt(new String(key, CommonUtils.utf8Charset), orgByte);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                // other errors are ignored and null is returned
            }
        }
        return result;
    }

    /**
     * Decrypts the input's UTF-8 bytes and decodes the result as UTF-8; empty input, or a null
     * result from decryptString, gives an empty string.
     */
    public String decrytToString(String orgString) {
        String result = "";
        if (TextUtils.isEmpty(orgString)) {
            return result;
        }
        byte[] temp = decryptString(orgString.getBytes(CommonUtils.utf8Charset));
        if (null != temp) {
            result = new String(temp, CommonUtils.utf8Charset);
        }
        return result;
    }

    /**
     * Uses the same guards as encryptString: a null or empty input or key gives null, and any
     * Throwable raised while decrypting also gives null.
     */
    public byte[] decryptString(byte[] orgByte) {
        byte[] result = null;
        byte[] key = mKeyChain.getCipherKey();
        if (orgByte != null && orgByte.length != 0 && key != null && key.length != 0) {
            try {
                result = SimpleCrypto.decrypt(
                        new String(mKeyChain.getCipherKey(), CommonUtils.utf8Charset), orgByte);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                // other errors are ignored and null is returned
            }
        }
        return result;
    }
}
