/*
 * Checks that CustomKeyChain keeps one data key that opens with the PIN, and also with a custom
 * key once one is set. Each new instance after FreshProcess.start stands for a restart and reads
 * the saved state. getKey stays null until a decrypt-all call succeeds. A second test checks that
 * SimpleCrypto still decrypts a ciphertext produced under an older crypto provider.
 */
package com.jb.safebox.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jb.safebox.FreshProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomKeyChainTest {

    @Test
    public void theDataKeyOpensWithThePinOrTheCustomKeyAfterRestarts() throws Exception {
        FreshProcess.start();
        // With no PIN stored yet, verifyPin is false for any input.
        assertFalse(new CustomKeyChain().verifyPin("135790"));

        CustomKeyChain chain = new CustomKeyChain();
        chain.updatePin("135790");
        // The data key taken here is compared with the keys recovered through each path later.
        String key = chain.getKey();
        String secret = chain.encrypt("s3cret!", key);

        CustomKeyChain restarted = new CustomKeyChain();
        // A PIN one digit off fails and leaves getKey null.
        assertFalse(restarted.pinDecryptAll("135791"));
        assertNull(restarted.getKey());
        assertTrue(restarted.pinDecryptAll("135790"));
        assertEquals("s3cret!", restarted.decrypt(secret, restarted.getKey()));

        // A custom key set later keeps the data key; either key opens it after a restart.
        restarted.updateCustomKey("my custom key", "135790");
        CustomKeyChain byCustomKey = new CustomKeyChain();
        assertFalse(byCustomKey.customerKeyDecryptAll("not my key"));
        assertTrue(byCustomKey.customerKeyDecryptAll("my custom key"));
        assertEquals(key, byCustomKey.getKey());
        CustomKeyChain byPin = new CustomKeyChain();
        assertTrue(byPin.pinDecryptAll("135790"));
        assertEquals(key, byPin.getKey());
        // The PIN path also recovers the custom key text itself.
        assertEquals("my custom key", byPin.getCustomer());
    }

    @Test
    public void dataEncryptedWithTheFormerCryptoProviderStaysReadable() throws Exception {
        // Encrypted as SimpleCrypto did where Android had the "Crypto" provider (its SHA1PRNG),
        // with the seed "123456".
        byte[] clear = SimpleCrypto.decrypt("123456", "C4eBHDEMfEd2YwZRIB8Mag==".getBytes("UTF-8"));
        assertEquals("hello safebox", new String(clear, "UTF-8"));
    }
}
