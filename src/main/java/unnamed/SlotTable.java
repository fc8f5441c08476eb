package unnamed;

public final class SlotTable {
    public final Object[] values;
    public final Waiter[] waiters;

    /**
     * Both arrays have size slots, and every slot starts as null.
     */
    public SlotTable(int size, SlotOwner slotOwner) {
        this.values = new Object[size];
        this.waiters = new Waiter[size];
    }
}
