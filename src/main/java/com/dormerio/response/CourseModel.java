/*
 * Reply shape for the course list, in which Gson fills result with Course rows.
 */
package com.dormerio.response;

import com.dormerio.structure.Course;

import java.util.List;

public class CourseModel {
    public List<Course> result;
}
