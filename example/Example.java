/*
 * The library's example, a caller of it: run it against the stand-in server (see the README).
 */
import com.d0x7.utils.config.ConfigUtils;
import com.d0x7.utils.mongodb.MongoDB;
import com.d0x7.utils.mongodb.MongoDBConfiguration;
import com.d0x7.utils.mongodb.MongoDBRepository;
import com.d0x7.utils.mongodb.MongoUtil;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import org.bson.Document;

public class Example {

    /**
     * Constant names match the "kind" strings stored below, which MongoUtil.asEnum parses by name.
     */
    enum Kind { FRUIT, VEGETABLE }

    static class Groceries extends MongoDBRepository {

        Groceries() {
            super("groceries");
        }

        @Override
        public void initialize() {
            // getCollection is usable here because initialize runs only once the repository is
            // bound, as ConnectWithWrongPasswordTest expects.
            System.out.println("Repository bound to " + getCollection().getNamespace());
        }
    }

    /**
     * Argument: a configuration file to load; without it setup() uses mongodb.database.json in
     * user.home.
     */
    public static void main(String[] args) throws Exception {
        // Loading registers the configuration with Config, where the argument-less setup() below
        // finds it.
        if(args.length > 0)
            ConfigUtils.loadConfigurationFile(new File(args[0]), MongoDBConfiguration.class);
        try {
            // get() waits for the attempt, and a failure such as a malformed default file arrives
            // wrapped, so its cause is printed.
            System.out.println("Setup: " + MongoDB.setup().get());
        } catch (ExecutionException e) {
            System.out.println("Setup failed: " + e.getCause());
            return;
        }

        Groceries groceries = new Groceries();
        // Dropping first makes each run start from just the two documents inserted next.
        groceries.getCollection().drop();
        // count is stored as an Integer, which asInteger needs; asLong would return its default
        // instead.
        groceries.getCollection().insertMany(Arrays.asList(
            new Document("name", "apple").append("count", 3).append("kind", "FRUIT"),
            new Document("name", "leek").append("count", 1).append("kind", "VEGETABLE")));
        for(Document document : groceries.getCollection().find())
            System.out.println(MongoUtil.asString(document, "name") + ": " + MongoUtil.asInteger(document, "count")
                + " " + MongoUtil.asEnum(document, "kind", Kind.class));

        // Each call advances the counter for groceries, so the second number is one above the
        // first.
        System.out.println("Sequence: " + MongoDB.getNextSequence("groceries") + ", " + MongoDB.getNextSequence("groceries"));
        System.out.println("Connected: " + MongoDB.isConnected());
        // After this, isConnected throws IllegalStateException rather than returning false.
        MongoDB.shutdown();
    }
}
