package cn.alletia.nga.stat.db;

/**
 * One row of the stat table. The fields are public and the byte array is stored as given.
 */
public final class StatRecord
{

    /**
     * This form leaves extend1 at 0 and extend2 null.
     */
    public StatRecord(int i, byte bytes[], int j, long l)
    {
        id = i;
        data = bytes;
        priority = j;
        insertTime = l;
    }

    public StatRecord(int i, byte bytes[], int j, long l, int extend1, String extend2)
    {
        this(i, bytes, j, l);
	    this.extend1 = extend1;
	    this.extend2 = extend2;
    }

    public byte data[];
    public int id;
    public long insertTime;
    public int priority;
	public int extend1;
	public String extend2;
}
