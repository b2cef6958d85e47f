/*
 * Holds one row of the stat table in public fields that mirror its columns; the four-argument
 * constructor leaves extend1 at 0 and extend2 null.
 */
package cn.alletia.nga.stat.db;

public final class StatRecord
{

    public StatRecord(int id, byte bytes[], int priority, long insertTime)
    {
        this.id = id;
        data = bytes;
        this.priority = priority;
        this.insertTime = insertTime;
    }

    public StatRecord(int id, byte bytes[], int priority, long insertTime, int extend1, String extend2)
    {
        this(id, bytes, priority, insertTime);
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
