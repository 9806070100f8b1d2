package vallaria;

/** An amount of one resource, named by its id; both accessor pairs name the same two values. */
public record ResourceAmount(String id, long amount) {

    public String getName() {
        return id;
    }

    public long getAmount() {
        return amount;
    }
}
