package com.game.geometry;

import com.badlogic.gdx.math.Vector2;

public class Segment {
  public Vector2 start;
  public Vector2 end;

  /**
   * Stores the given vectors by reference, so changing them later moves this segment.
   */
  public Segment(Vector2 start, Vector2 end) {
    this.start = start;
    this.end = end;
  }

  /**
   * Returns the segment's endpoint that is closer to the given point.
   */
  public Vector2 nearestEnd(Vector2 point) {
    // When both ends are equally far away, end is returned.
    return start.dst(point) < end.dst(point) ? start : end;
  }

  /**
   * Creates a new segment that is shifted along the x axis.
   * The original segment is unmodified.
   *
   * @return New segment with shift applied
   */
  public Segment shifted(float dx) {
    return new Segment(
            new Vector2(start.x + dx, start.y),
            new Vector2(end.x + dx, end.y)
    );
  }
}
