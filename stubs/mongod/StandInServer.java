/*
 * Stand-in for a MongoDB server (none can be installed here), for the tests and the example: it
 * hands every command on to mongo-java-server's in-memory backend and adds the SCRAM-SHA-1 login
 * (RFC 5802) that the backend lacks, for one user and password.
 */
package mongod;

import com.google.common.base.Charsets;
import com.google.common.base.Splitter;
import com.google.common.collect.Maps;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

import io.netty.channel.Channel;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class StandInServer extends MemoryBackend {

    private static final int ITERATIONS = 4096;
    private static final BaseEncoding BASE64 = BaseEncoding.base64();

    private final String username;
    private final String password;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger conversations = new AtomicInteger();
    // conversationId -> {nonce, auth message so far, salt}
    private final Map<Integer, String[]> open = Maps.newConcurrentMap();

    public StandInServer(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
        // Only the user name is checked here; the mechanism and the database the command is sent
        // to are ignored, unlike a MongoDB server, which rejects mechanisms it does not offer and
        // looks the user up in that database.
        if(command.equals("saslStart")) {
            // "n,,n=user,r=nonce" -> "r=nonce+ours,s=salt,i=iterations"
            String bare = payload(query).substring(3);
            Map<String, String> first = attributes(bare);
            if(!username.equals(first.get("n")))
                throw failed();
            String nonce = first.get("r") + random(18);
            String salt = random(16);
            String serverFirst = "r=" + nonce + ",s=" + salt + ",i=" + ITERATIONS;
            int id = conversations.incrementAndGet();
            open.put(id, new String[] {nonce, bare + "," + serverFirst, salt});
            return reply(id, false, serverFirst);
        }
        if(command.equals("saslContinue")) {
            // "c=biws,r=nonce,p=proof" -> "v=server signature", once the proof holds
            int id = ((Number) query.get("conversationId")).intValue();
            String[] conversation = open.remove(id);
            String clientFinal = payload(query);
            Map<String, String> last = attributes(clientFinal);
            if(conversation == null || !conversation[0].equals(last.get("r")))
                throw failed();
            String authMessage = conversation[1] + "," + clientFinal.substring(0, clientFinal.indexOf(",p="));
            byte[] saltedPassword = saltedPassword(BASE64.decode(conversation[2]));
            byte[] clientKey = hmac(saltedPassword, "Client Key");
            byte[] recovered = hmac(Hashing.sha1().hashBytes(clientKey).asBytes(), authMessage);
            byte[] proof = BASE64.decode(last.get("p"));
            for(int i = 0; i < recovered.length && i < proof.length; i++)
                recovered[i] ^= proof[i];
            if(!MessageDigest.isEqual(clientKey, recovered))
                throw failed();
            return reply(id, true, "v=" + BASE64.encode(hmac(hmac(saltedPassword, "Server Key"), authMessage)));
        }
        // Every other command runs whether or not the channel has logged in, unlike a MongoDB
        // server with authorization on, which refuses such commands before login.
        return super.handleCommand(channel, databaseName, command, query);
    }

    // MongoDB salts the hex MD5 of "user:mongo:password", not the password itself.
    private byte[] saltedPassword(byte[] salt) {
        String digest = Hashing.md5().hashString(username + ":mongo:" + password, Charsets.UTF_8).toString();
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(digest.toCharArray(), salt, ITERATIONS, 160)).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(byte[] key, String message) {
        return Hashing.hmacSha1(key).hashString(message, Charsets.UTF_8).asBytes();
    }

    private static String payload(Document query) {
        return new String(((BinData) query.get("payload")).getData(), Charsets.UTF_8);
    }

    private static Map<String, String> attributes(String message) {
        return Splitter.on(',').omitEmptyStrings().withKeyValueSeparator(Splitter.on('=').limit(2)).split(message);
    }

    private static Document reply(int id, boolean done, String payload) {
        return new Document("conversationId", id).append("done", done)
            .append("payload", new BinData(payload.getBytes(Charsets.UTF_8))).append("ok", 1.0);
    }

    private static MongoServerError failed() {
        return new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
    }

    private String random(int count) {
        byte[] bytes = new byte[count];
        this.random.nextBytes(bytes);
        return BASE64.encode(bytes);
    }

    // Arguments: host, port, username, password; by default localhost 27017 root r3m3mb3rm3.
    public static void main(String[] args) {
        String[] given = {"localhost", "27017", "root", "r3m3mb3rm3"};
        System.arraycopy(args, 0, given, 0, Math.min(args.length, given.length));
        new MongoServer(new StandInServer(given[2], given[3])).bind(given[0], Integer.parseInt(given[1]));
        System.out.println("Stand-in MongoDB server on " + given[0] + ":" + given[1] + " for user " + given[2]);
    }
}
