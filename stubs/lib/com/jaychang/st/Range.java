// A small replacement for SimpleText's Range (com.jaychang.st), only the members this app uses: a part [from, to) of
// the text.
package com.jaychang.st;

public class Range {

    public int from;
    public int to;

    private Range(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public static Range create(int from, int to) {
        return new Range(from, to);
    }

    @Override
    public String toString() {
        return "Range{from=" + from + ", to=" + to + '}';
    }
}
