package O;

import BI.AD;
import BI.EI;
import BI.II_2;
import BI.MB;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Spatial index of the items (anchors, merged cells, pivot ranges, ...) of a sheet by their
 * rectangles: an R-tree with quadratic node splitting. Queries give the items whose rectangle
 * intersects one or two rectangles, optionally only the items of one type.
 * <p>
 * The items compute their own geometry (Item.rt*); the tree keeps the bounding rectangles of its
 * nodes in long coordinates (LI).
 */
public class MZ extends AD
{
    /** Most entries a node holds before it is split. */
    private static final int MAX_ENTRIES = 8;
    /** Fewest entries a node other than the root keeps; a node with fewer is dissolved. */
    private static final int MIN_ENTRIES = 3;

    /**
     * An item of the index. The index asks it for its rectangle and area, and tells it when it
     * is added or removed.
     */
    public interface Item
    {
        /** Type of an item; queries compare it by identity, null matches every type. */
        public interface EType
        {
        }

        /** Told after the item was added to the index. */
        void rtOnAdd(MZ index);

        /** Told after the item was removed from the index. */
        void rtOnRemove(MZ index);

        /** The node when the entry is an inner node of the tree, null for an item. */
        Node rtGetNode();

        EType rtGetType();

        long rtGetArea();

        /** Area of the bounding rectangle of this item and the other one. */
        long rtGetUnionArea(Item other);

        /** Area of the bounding rectangle of this item and the rectangle. */
        long rtGetUnionArea(LI rect);

        /** Area that this item and the other one have in common. */
        long rtGetIntersectionArea(Item other);

        /** Puts the rectangle of the item into dst. */
        void rtGetRect(LI dst);

        /** Grows mbr to take in the rectangle of the item. */
        void rtUnion(LI mbr);

        boolean rtIntersects(LI rect);

        boolean rtIsContainedBy(LI rect);

        boolean rtContains(KI point);
    }

    /**
     * Node of the tree. It is an entry of its parent like an item, with the bounding rectangle of
     * its own entries as its rectangle.
     */
    public static class Node implements Item
    {
        final LI mbr = new LI();
        /**
         * One slot beyond MAX_ENTRIES, so a node can hold the entry that overfills it until adjust
         * splits it.
         */
        final Item[] entries = new Item[MAX_ENTRIES + 1];
        int count;
        /** True when the entries are items, false when they are nodes. */
        final boolean leaf;
        /**
         * Null only for the root or a node taken out of the tree; add sets it when the entry is a
         * node.
         */
        Node parent;

        Node(boolean leaf)
        {
            this.leaf = leaf;
        }

        /** Recomputes the bounding rectangle from the entries. */
        void updateMbr()
        {
            // Only an empty root gets here; its zero rectangle matters little, since collect and
            // find visit no entries of it.
            if (count == 0)
            {
                mbr.left = mbr.top = mbr.right = mbr.bottom = 0;
                return;
            }
            // Starts from the first entry rather than the old rectangle, so a node that lost
            // entries shrinks.
            entries[0].rtGetRect(mbr);
            for (int i = 1; i < count; i++)
                entries[i].rtUnion(mbr);
        }

        void add(Item e)
        {
            // No bounds check: the extra slot is enough only because adjust splits a node as soon
            // as it holds MAX_ENTRIES + 1.
            entries[count++] = e;
            Node n = e.rtGetNode();
            if (n != null)
                n.parent = this;
        }

        void remove(int i)
        {
            // Keeps the order of the remaining entries; the freed last slot is nulled so the array
            // does not keep the entry alive.
            System.arraycopy(entries, i + 1, entries, i, count - i - 1);
            entries[--count] = null;
        }

        int indexOf(Item e)
        {
            for (int i = 0; i < count; i++)
            {
                if (entries[i] == e)
                    return i;
            }
            return -1;
        }

        // A node is part of the tree, not an item that is told about its membership.
        public void rtOnAdd(MZ index)
        {
        }

        public void rtOnRemove(MZ index)
        {
        }

        public Node rtGetNode()
        {
            return this;
        }

        public EType rtGetType()
        {
            return null;
        }

        public long rtGetArea()
        {
            return area(mbr);
        }

        public long rtGetUnionArea(Item other)
        {
            LI u = new LI();
            other.rtGetRect(u);
            return unionArea(mbr, u);
        }

        public long rtGetUnionArea(LI rect)
        {
            return unionArea(mbr, rect);
        }

        public long rtGetIntersectionArea(Item other)
        {
            LI o = new LI();
            other.rtGetRect(o);
            long w = Math.min(mbr.right, o.right) - Math.max(mbr.left, o.left);
            long h = Math.min(mbr.bottom, o.bottom) - Math.max(mbr.top, o.top);
            // Touching or disjoint rectangles give 0; e.g. x 0..10 and 5..20 give w = 5.
            return w > 0 && h > 0 ? w * h : 0;
        }

        public void rtGetRect(LI dst)
        {
            dst.left = mbr.left;
            dst.top = mbr.top;
            dst.right = mbr.right;
            dst.bottom = mbr.bottom;
        }

        public void rtUnion(LI u)
        {
            u.left = Math.min(u.left, mbr.left);
            u.top = Math.min(u.top, mbr.top);
            u.right = Math.max(u.right, mbr.right);
            u.bottom = Math.max(u.bottom, mbr.bottom);
        }

        /**
         * Edges that only touch count as intersecting, so that no item whose own test is
         * inclusive is lost below this node.
         */
        public boolean rtIntersects(LI rect)
        {
            return mbr.left <= rect.right && rect.left <= mbr.right
                && mbr.top <= rect.bottom && rect.top <= mbr.bottom;
        }

        public boolean rtIsContainedBy(LI rect)
        {
            return rect.left <= mbr.left && mbr.right <= rect.right
                && rect.top <= mbr.top && mbr.bottom <= rect.bottom;
        }

        public boolean rtContains(KI p)
        {
            // Half-open, unlike rtIntersects: a point on the right or bottom edge is outside.
            return mbr.left <= p.x && p.x < mbr.right && mbr.top <= p.y && p.y < mbr.bottom;
        }
    }

    /**
     * Cursor over the items found by a query, taken from the index and handed back with
     * release(). The items are collected when the query is made, so the index may change while
     * the cursor is used.
     */
    public static class Iterator
    {
        final MZ owner;
        /**
         * Doubles in add when full, e.g. 16, then 32 slots.
         */
        Item[] items = new Item[16];
        int count;
        /**
         * -1 so the first next() moves to index 0; get() is valid only after next() returned true.
         */
        int pos = -1;
        /** The query, kept for rewind: type and one or two rectangles. */
        Item.EType type;
        final LI rect1 = new LI();
        final LI rect2 = new LI();
        /** 0: every item, 1: one rectangle, 2: two rectangles. */
        int rects;
        /** True while the cursor waits in its index's pool. */
        boolean free;

        Iterator(MZ owner)
        {
            this.owner = owner;
        }

        /** Moves to the next item; false when there is none. */
        public boolean next()
        {
            return ++pos < count;
        }

        /** The current item. */
        public Item get()
        {
            return items[pos];
        }

        /** Moves to the next item and returns it; null when there is none. */
        public Item getNext()
        {
            return next() ? get() : null;
        }

        /** Runs the query again and starts before its first item. */
        public void rewind()
        {
            owner.run(this);
        }

        /** Hands the cursor back to its index; it must not be used afterwards. */
        public void release()
        {
            // A second release is ignored, so the cursor never enters the pool twice.
            if (free)
                return;
            free = true;
            // Clears the references so a pooled cursor does not keep items alive.
            for (int i = 0; i < count; i++)
                items[i] = null;
            count = 0;
            pos = -1;
            type = null;
            owner.release(this);
        }

        void add(Item item)
        {
            if (count == items.length)
            {
                Item[] bigger = new Item[count * 2];
                System.arraycopy(items, 0, bigger, 0, count);
                items = bigger;
            }
            items[count++] = item;
        }
    }

    /**
     * Cursor for loops that delete and insert items while they run: an item removed from the
     * index after the query is skipped, and an item inserted later is not visited.
     */
    public static class VolatileIterator extends Iterator
    {
        VolatileIterator(MZ owner)
        {
            super(owner);
        }

        public boolean next()
        {
            while (++pos < count)
            {
                // An item deleted after the query is no longer a key of leaves; one deleted and
                // inserted again is a key and is visited.
                if (owner.leaves.containsKey(items[pos]))
                    return true;
            }
            return false;
        }
    }

    /**
     * Never null; it stays a leaf while the tree has one level.
     */
    private Node root = new Node(true);
    /** Each item and the leaf node that holds it. */
    private final IdentityHashMap<Item, Node> leaves = new IdentityHashMap<Item, Node>();
    /**
     * Released cursors are reused by later queries, so a cursor used after release may show
     * another query's items.
     */
    private final ArrayList<Iterator> freeIterators = new ArrayList<Iterator>();
    private final ArrayList<VolatileIterator> freeVolatileIterators = new ArrayList<VolatileIterator>();

    public MZ()
    {
    }

    /** Copy constructor: the copy starts empty and is filled by copy. */
    protected MZ(MZ src, EI ei)
    {
        super(src, ei);
    }

    public MB newInstance(EI ei)
    {
        return new MZ(this, ei);
    }

    public void copy(II_2 src, EI ei)
    {
        directCopy((MZ)src, ei);
    }

    /**
     * Makes this index hold the copies of the items of the source (made by the hook I); the
     * items it held before are removed.
     */
    public void directCopy(MZ src, EI ei)
    {
        if (src == this)
            return;
        // Takes a snapshot first because delete changes leaves.
        Item[] old = leaves.keySet().toArray(new Item[0]);
        for (Item item : old)
            delete(item);
        Item[] items = src.leaves.keySet().toArray(new Item[0]);
        for (Item item : items)
        {
            // A null from the hook leaves the item out of the copy.
            Item copy = I(item, ei);
            if (copy != null)
                insert(copy);
        }
    }

    /**
     * Hook of directCopy: the item that the copy of the index holds for an item of the source.
     * The default is the item's copy in the context when it is copyable, otherwise the item.
     */
    protected Item I(Item item, EI ei)
    {
        return item instanceof II_2 ? (Item)((II_2)item).clone(ei) : item;
    }

    public int getItemCount()
    {
        return leaves.size();
    }

    /** Adds the item; an item already in the index stays as it is. */
    public void insert(Item item)
    {
        // Membership is by identity: an equal but distinct item is added as well.
        if (leaves.containsKey(item))
            return;
        place(item);
        // Called after placing, so the item can already be found by a query from the callback.
        item.rtOnAdd(this);
    }

    /** Removes the item; an item not in the index is ignored. */
    public void delete(Item item)
    {
        // Removing the mapping and the entry before condense keeps the deleted item out of the
        // items that condense places again.
        Node leaf = leaves.remove(item);
        if (leaf == null)
            return;
        int i = leaf.indexOf(item);
        if (i >= 0)
            leaf.remove(i);
        condense(leaf);
        // Called when the tree is consistent again.
        item.rtOnRemove(this);
    }

    /** The first item of the type (any type for null) whose rectangle intersects the given one. */
    public Item findItem(long left, long top, long right, long bottom, Item.EType type)
    {
        LI q = new LI();
        q.left = left;
        q.top = top;
        q.right = right;
        q.bottom = bottom;
        // Depth-first, so "first" is the first in tree order, not by position.
        return find(root, q, type);
    }

    /** Every item. */
    public Iterator getIterator()
    {
        return getIterator(null);
    }

    /** Every item of the type (any type for null). */
    public Iterator getIterator(Item.EType type)
    {
        Iterator it = takeIterator();
        it.type = type;
        it.rects = 0;
        run(it);
        return it;
    }

    /** The items of the type (any type for null) whose rectangle intersects the given one. */
    public Iterator getIterator(Item.EType type, long left, long top, long right, long bottom)
    {
        Iterator it = takeIterator();
        setQuery(it, type, left, top, right, bottom);
        run(it);
        return it;
    }

    /**
     * The items of the type (any type for null) whose rectangle intersects one of the two given
     * ones; an item that intersects both comes once.
     */
    public Iterator getIterator(Item.EType type, long left1, long top1, long right1, long bottom1,
                                long left2, long top2, long right2, long bottom2)
    {
        Iterator it = takeIterator();
        setQuery(it, type, left1, top1, right1, bottom1);
        set(it.rect2, left2, top2, right2, bottom2);
        // Set after setQuery, which sets it to 1.
        it.rects = 2;
        run(it);
        return it;
    }

    /** As getIterator with one rectangle, for loops that change the index while they run. */
    public VolatileIterator getVolatileIterator(Item.EType type, long left, long top, long right,
                                                long bottom)
    {
        // Volatile cursors have their own pool, so release can hand each back to the pool of its
        // class.
        VolatileIterator it = freeVolatileIterators.isEmpty()
            ? new VolatileIterator(this)
            : freeVolatileIterators.remove(freeVolatileIterators.size() - 1);
        // Cleared so that release works on this cursor again.
        it.free = false;
        setQuery(it, type, left, top, right, bottom);
        run(it);
        return it;
    }

    // ---- queries ----

    private Iterator takeIterator()
    {
        Iterator it = freeIterators.isEmpty()
            ? new Iterator(this)
            : freeIterators.remove(freeIterators.size() - 1);
        it.free = false;
        return it;
    }

    void release(Iterator it)
    {
        if (it instanceof VolatileIterator)
            freeVolatileIterators.add((VolatileIterator)it);
        else
            freeIterators.add(it);
    }

    private static void setQuery(Iterator it, Item.EType type, long left, long top, long right,
                                 long bottom)
    {
        it.type = type;
        set(it.rect1, left, top, right, bottom);
        it.rects = 1;
    }

    private static void set(LI r, long left, long top, long right, long bottom)
    {
        r.left = left;
        r.top = top;
        r.right = right;
        r.bottom = bottom;
    }

    /** Collects the items of the cursor's query into the cursor. */
    void run(Iterator it)
    {
        // Drops the previous results, so rewind shows the index as it is now.
        for (int i = 0; i < it.count; i++)
            it.items[i] = null;
        it.count = 0;
        it.pos = -1;
        if (it.rects == 0)
            collect(root, null, it.type, it);
        else
        {
            collect(root, it.rect1, it.type, it);
            if (it.rects == 2)
            {
                // add the items of the second rectangle that the first did not find
                int first = it.count;
                // Identity map, so items are told apart as the index tells them apart.
                IdentityHashMap<Item, Item> seen = new IdentityHashMap<Item, Item>();
                for (int i = 0; i < first; i++)
                    seen.put(it.items[i], it.items[i]);
                // A plain buffer, not taken from the pool, so it needs no release.
                Iterator second = new Iterator(this);
                collect(root, it.rect2, it.type, second);
                for (int i = 0; i < second.count; i++)
                {
                    if (!seen.containsKey(second.items[i]))
                        it.add(second.items[i]);
                }
            }
        }
    }

    /** Adds the items below the node that match the type and intersect q (all for null q). */
    private static void collect(Node node, LI q, Item.EType type, Iterator it)
    {
        for (int i = 0; i < node.count; i++)
        {
            Item e = node.entries[i];
            Node child = e.rtGetNode();
            if (child != null)
            {
                // A null q takes every node and item.
                if (q == null || child.rtIntersects(q))
                    collect(child, q, type, it);
            }
            else if ((type == null || e.rtGetType() == type) && (q == null || e.rtIntersects(q)))
                it.add(e);
        }
    }

    private static Item find(Node node, LI q, Item.EType type)
    {
        for (int i = 0; i < node.count; i++)
        {
            Item e = node.entries[i];
            Node child = e.rtGetNode();
            if (child != null)
            {
                if (child.rtIntersects(q))
                {
                    Item hit = find(child, q, type);
                    if (hit != null)
                        return hit;
                }
            }
            else if ((type == null || e.rtGetType() == type) && e.rtIntersects(q))
                return e;
        }
        return null;
    }

    // ---- tree maintenance ----

    /** Puts the item into a leaf, splitting nodes as needed. */
    private void place(Item item)
    {
        // The mapping must be put before adjust: a split moves items to new leaves through assign,
        // and a later put would map the item to its old leaf.
        Node leaf = chooseLeaf(item);
        leaf.add(item);
        leaves.put(item, leaf);
        adjust(leaf);
    }

    /** Descends to the leaf whose rectangle grows least when it takes the item. */
    private Node chooseLeaf(Item item)
    {
        Node node = root;
        while (!node.leaf)
        {
            Node best = null;
            long bestGrowth = 0;
            long bestArea = 0;
            for (int i = 0; i < node.count; i++)
            {
                // Entries of an inner node are always nodes.
                Node child = (Node)node.entries[i];
                long area = area(child.mbr);
                // E.g. a 10x10 child that becomes 12x10 with the item grows by 120 - 100 = 20.
                long growth = item.rtGetUnionArea(child.mbr) - area;
                // A tie in growth goes to the smaller child; a full tie keeps the earlier child.
                if (best == null || growth < bestGrowth || (growth == bestGrowth && area < bestArea))
                {
                    best = child;
                    bestGrowth = growth;
                    bestArea = area;
                }
            }
            node = best;
        }
        return node;
    }

    /**
     * Walks up from a node that got an entry: splits each overfull node and recomputes the
     * bounding rectangles; a split root makes the tree one level higher.
     */
    private void adjust(Node node)
    {
        while (node != null)
        {
            // A split happens only at MAX_ENTRIES + 1 = 9 entries.
            Node sibling = node.count > MAX_ENTRIES ? split(node) : null;
            // Recomputed on every level even without a split, since the new entry may have grown
            // it.
            node.updateMbr();
            Node parent = node.parent;
            if (sibling != null)
            {
                sibling.updateMbr();
                if (parent == null)
                {
                    Node newRoot = new Node(false);
                    newRoot.add(node);
                    newRoot.add(sibling);
                    newRoot.updateMbr();
                    root = newRoot;
                    // Nothing is above the new root, so the walk ends.
                    return;
                }
                // The parent gains an entry; the next turn of the loop splits it if it is now
                // overfull.
                parent.add(sibling);
            }
            node = parent;
        }
    }

    /**
     * Quadratic split: the two entries that would waste most space together start the two
     * groups, then each remaining entry goes to the group it enlarges least, the entry with the
     * strongest preference first. The node keeps one group; the other is returned.
     */
    private Node split(Node node)
    {
        int n = node.count;
        Item[] all = new Item[n];
        System.arraycopy(node.entries, 0, all, 0, n);
        // pick the seeds
        int s1 = 0;
        int s2 = 1;
        // Starting below any waste makes sure the first pair is always taken.
        long worst = Long.MIN_VALUE;
        for (int i = 0; i < n; i++)
        {
            for (int j = i + 1; j < n; j++)
            {
                // space of the union covered by neither entry
                long waste = all[i].rtGetUnionArea(all[j]) - all[i].rtGetArea() - all[j].rtGetArea()
                    + all[i].rtGetIntersectionArea(all[j]);
                if (waste > worst)
                {
                    worst = waste;
                    s1 = i;
                    s2 = j;
                }
            }
        }
        // The node is emptied and refilled; assign maps the items of a leaf to their new node.
        for (int i = 0; i < n; i++)
            node.entries[i] = null;
        node.count = 0;
        Node other = new Node(node.leaf);
        boolean[] done = new boolean[n];
        assign(node, all[s1]);
        assign(other, all[s2]);
        done[s1] = done[s2] = true;
        LI mbr1 = new LI();
        LI mbr2 = new LI();
        all[s1].rtGetRect(mbr1);
        all[s2].rtGetRect(mbr2);
        // With n = 9 the seeds leave 7 entries to hand out.
        int left = n - 2;
        while (left > 0)
        {
            // a group that needs every remaining entry to reach the minimum takes them all
            Node forced = node.count + left <= MIN_ENTRIES ? node
                : other.count + left <= MIN_ENTRIES ? other : null;
            if (forced != null)
            {
                for (int i = 0; i < n; i++)
                {
                    if (!done[i])
                    {
                        assign(forced, all[i]);
                        done[i] = true;
                    }
                }
                break;
            }
            // pick the entry with the strongest preference for one group
            int next = -1;
            long nextD1 = 0;
            long nextD2 = 0;
            // -1 so an entry with no preference (diff 0) is still picked and next never stays -1.
            long bestDiff = -1;
            long area1 = area(mbr1);
            long area2 = area(mbr2);
            for (int i = 0; i < n; i++)
            {
                if (done[i])
                    continue;
                long d1 = all[i].rtGetUnionArea(mbr1) - area1;
                long d2 = all[i].rtGetUnionArea(mbr2) - area2;
                long diff = Math.abs(d1 - d2);
                if (diff > bestDiff)
                {
                    bestDiff = diff;
                    next = i;
                    nextD1 = d1;
                    nextD2 = d2;
                }
            }
            // On equal growth the smaller group rectangle wins, then the group with fewer entries.
            boolean toFirst = nextD1 < nextD2 || (nextD1 == nextD2
                && (area1 < area2 || (area1 == area2 && node.count <= other.count)));
            if (toFirst)
            {
                assign(node, all[next]);
                // The group rectangle grows, so later entries are measured against it.
                all[next].rtUnion(mbr1);
            }
            else
            {
                assign(other, all[next]);
                all[next].rtUnion(mbr2);
            }
            done[next] = true;
            left--;
        }
        return other;
    }

    private void assign(Node node, Item e)
    {
        node.add(e);
        // Only items of leaves are mapped; a node entry gets its parent through add.
        if (node.leaf)
            leaves.put(e, node);
    }

    /**
     * Walks up from a node that lost an entry: a node left with too few entries is taken out of
     * the tree and its items are placed again; the other nodes get their rectangles
     * recomputed. A root with a single inner child is replaced by that child.
     */
    private void condense(Node node)
    {
        ArrayList<Item> orphans = new ArrayList<Item>();
        while (node != root)
        {
            Node parent = node.parent;
            // The root never gets here, so it may hold fewer than MIN_ENTRIES.
            if (node.count < MIN_ENTRIES)
            {
                // The parent loses an entry and is checked in the next turn of the loop.
                parent.remove(parent.indexOf(node));
                node.parent = null;
                gather(node, orphans);
            }
            else
                node.updateMbr();
            node = parent;
        }
        // The loop stops below the root, so the root is recomputed here.
        root.updateMbr();
        while (!root.leaf && root.count == 1)
        {
            root = (Node)root.entries[0];
            root.parent = null;
        }
        // An inner root without entries would make chooseLeaf return null, so it becomes an empty
        // leaf.
        if (!root.leaf && root.count == 0)
            root = new Node(true);
        // Placed after the tree is consistent; placing may split nodes again. These items get no
        // rtOnRemove or rtOnAdd.
        for (Item item : orphans)
            place(item);
    }

    /** Collects the items below the node (which left the tree) for placing them again. */
    private void gather(Node node, ArrayList<Item> out)
    {
        for (int i = 0; i < node.count; i++)
        {
            Item e = node.entries[i];
            if (node.leaf)
            {
                // The mapping is put back when the item is placed again.
                leaves.remove(e);
                out.add(e);
            }
            else
                gather((Node)e, out);
        }
    }

    static long area(LI r)
    {
        // E.g. 3 wide and 4 high gives 12.
        return r.getWidth() * r.getHeight();
    }

    static long unionArea(LI a, LI b)
    {
        // Area of the bounding box: x 0..2 and 5..6 with y 0..1 give 6 * 1 = 6.
        return (Math.max(a.right, b.right) - Math.min(a.left, b.left))
            * (Math.max(a.bottom, b.bottom) - Math.min(a.top, b.top));
    }
}
