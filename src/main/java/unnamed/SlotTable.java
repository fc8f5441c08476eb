package unnamed;

public final class SlotTable {
    public final Object[] values;
    public final Waiter[] waiters;

    /**
     * Both arrays have i slots, and every slot starts as null.
     */
    public SlotTable(int i, SlotOwner slotOwner) {
        Object[] objArr = new Object[i];
        this.values = objArr;
        this.waiters = new Waiter[i];
    }
}
